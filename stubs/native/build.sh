#!/bin/bash
# Builds the native stand-ins of stubs/native into <outdir>: libCP3File.so (a plain stand-in for the
# proprietary CP3 engine, over LAME) and libjass.so (a JNI shim over libass).
set -e
out=${1:?usage: build.sh <outdir>}
src=$(dirname "$0")
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
ass=$(pkg-config --cflags --libs libass 2>/dev/null || echo -lass)
mkdir -p "$out"
gcc -O2 -fPIC -shared -I"$jh/include" -I"$jh/include/linux" "$src/CP3File.c" -o "$out/libCP3File.so" -lmp3lame -lpthread -lm
gcc -O2 -fPIC -shared -Wno-deprecated-declarations -I"$jh/include" -I"$jh/include/linux" "$src/jass.c" -o "$out/libjass.so" $ass -lpthread -lm
