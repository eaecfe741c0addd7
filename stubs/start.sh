#!/bin/bash
# Starts the stand-ins for the app's servers (see README) in the background, unless already up.
cd "$(dirname "$0")"
mkdir -p ../target/stubs
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
start() {
	local port=$1 name=$2; shift 2
	if [ -f "$name.java" ] && ! up "$port"; then
		nohup java "$name.java" "$@" > "../target/stubs/$name.log" 2>&1 &
		for i in $(seq 1 60); do up "$port" && break; sleep 0.5; done
	fi
}
start 80 ApiServer
start 6222 ImServer 6222 8484 "$(mktemp -d)" 127.0.0.1
