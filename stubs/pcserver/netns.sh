#!/bin/bash
# Makes (idempotently) the network namespace "pcserver" joined to this host by a veth pair:
# this host is 10.211.0.1/24 on pcs0, the namespace 10.211.0.2/24 on pcs1. The app binds the data port number
# locally, so the PC server stand-in must run on another address: start it inside the namespace with
#   ip netns exec pcserver java stubs/pcserver/PcServer.java --bind 10.211.0.2
# "netns.sh down" removes both.
set -e
if [ "$1" = down ]; then ip netns del pcserver 2>/dev/null || true; ip link del pcs0 2>/dev/null || true; exit 0; fi
ip netns list | grep -qw pcserver && exit 0
ip netns add pcserver
ip link add pcs0 type veth peer name pcs1
ip link set pcs1 netns pcserver
ip addr add 10.211.0.1/24 dev pcs0
ip link set pcs0 up
ip netns exec pcserver ip addr add 10.211.0.2/24 dev pcs1
ip netns exec pcserver ip link set pcs1 up
ip netns exec pcserver ip link set lo up
