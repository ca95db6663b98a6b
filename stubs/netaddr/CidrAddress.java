/*
 * Stand-in for the IPv4 CIDR address class of the network library the code was built with
 * ("a.b.c.d/n"): hands on to commons-net's SubnetUtils. Only the members DeviceSearchThread calls.
 */
package netaddr;

import org.apache.commons.net.util.SubnetUtils;

public final class CidrAddress {

	public final SubnetUtils subnet;
	/** The netmask as an int, e.g. /24 gives 0xFFFFFF00. */
	public final int mask;

	public CidrAddress(String cidr) {
		subnet = new SubnetUtils(cidr);
		mask = subnet.getInfo().asInteger(subnet.getInfo().getNetmask());
	}

	/** The address with the given mask applied, as an int. */
	public static int applyMask(CidrAddress address, int mask) {
		return address.subnet.getInfo().asInteger(address.subnet.getInfo().getAddress()) & mask;
	}

	/** The int address as a dotted quad; the first parameter is not used. */
	public static String toAddressString(CidrAddress address, int value) {
		return (value >>> 24) + "." + ((value >>> 16) & 255) + "." + ((value >>> 8) & 255) + "." + (value & 255);
	}
}
