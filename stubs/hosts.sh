#!/usr/bin/env bash
# Maps the fixed host names that the jobs call to loopback addresses, one stand-in server on each
# (see the README). Adds a line only when the name is absent from /etc/hosts; run as root.
set -eu
add() {
	awk -v name="$2" '$1 !~ /^#/ { for (i = 2; i <= NF && $i !~ /^#/; i++) if ($i == name) found = 1 } END { exit !found }' /etc/hosts \
		|| echo "$1 $2" >> /etc/hosts
}
add 127.0.0.2 feedback-api.example
add 127.0.0.3 apis.example
add 127.0.0.4 dc01.directory.example
