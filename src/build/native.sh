#!/usr/bin/env bash
# native.sh BASEDIR TARGET: builds the JNI libraries that System.loadLibrary names into TARGET/native.
set -euo pipefail
BASEDIR=$1; TARGET=$2
mkdir -p "$TARGET/native"
