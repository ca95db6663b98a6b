/*
 * Stand-in for the subnet host listing class of the network library the code was built with:
 * hands on to commons-net's SubnetUtils.SubnetInfo. Only the members DeviceSearchThread calls.
 */
package netscan;

import netaddr.CidrAddress;
import org.apache.commons.net.util.SubnetUtils;

public final class SubnetHosts {

	public final SubnetUtils.SubnetInfo info;

	public SubnetHosts(CidrAddress address) {
		info = address.subnet.getInfo();
	}

	/** Usable hosts in ascending order, network and broadcast addresses left out. */
	public String[] getAllAddresses() {
		return info.getAllAddresses();
	}

	public String getBroadcastAddress() {
		return info.getBroadcastAddress();
	}
}
