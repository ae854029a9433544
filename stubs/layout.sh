#!/usr/bin/env bash
# Lays out an installation in folder $1 with the stand-in application of stubs/ (not the real
# one), from the jars that `mvn package` built: $1/app.ini, $1/app/stubapp.jar,
# $1/lib/loader/tmloader.jar and $1/lib/loader/tools/subloader.jar.
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1/lib/loader/tools" "$1/app"
cp "$here/../target/tmloader.jar" "$1/lib/loader/"
cp "$here/../target/tools/subloader.jar" "$1/lib/loader/tools/"
cp "$here/app.ini" "$1/"
classes=$(mktemp -d)
javac -d "$classes" "$here/stubapp/StubApplication.java"
jar cf "$1/app/stubapp.jar" -C "$classes" .
rm -r "$classes"
