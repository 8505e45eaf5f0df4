#!/usr/bin/env bash
# native.sh BASEDIR TARGET: builds the JNI libraries that System.loadLibrary names into TARGET/native.
# Each C file in src/main/c (the app's own libraries) and stubs/c (stand-ins for the outside decoder and
# encoder) becomes lib<file name>.so; the headers beside it are shared. Plain gcc, no arch flags (Arm and x86).
set -euo pipefail
BASEDIR=$1; TARGET=$2
mkdir -p "$TARGET/native"
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for src in "$BASEDIR"/src/main/c/*.c "$BASEDIR"/stubs/c/*.c; do
  dir=$(dirname "$src"); lib="$TARGET/native/lib$(basename "$src" .c).so"
  if [ -f "$lib" ] && [ -z "$(find "$dir" -maxdepth 1 \( -name "$(basename "$src")" -o -name '*.h' \) -newer "$lib")" ]; then
    continue
  fi
  gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" -I"$dir" -o "$lib" "$src"
done
