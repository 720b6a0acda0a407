#!/usr/bin/env bash
# Starts the stand-in server with the mod, after the build (mvn -B verify), in the folder run/.
# ./run.sh               without LuckPerms: op levels decide
# ./run.sh --luckperms   with LuckPerms' API on the class path and its stand-in plug-in
set -e
cd "$(dirname "$0")"
cp="$PWD/target/classes:$(cat target/classpath.txt)"
if [ "${1:-}" = --luckperms ]; then cp="$cp:$(cat target/classpath-luckperms.txt)"; fi
mkdir -p run && cd run
exec java -javaagent:../target/rift_essentials-1.0.0-agent.jar -cp "$cp" net.neoforged.fml.ModLoader
