#!/bin/bash
# Unpack every copied .aar into its own folder and extract its classes.jar (and libs/*.jar) into a classes folder.
# usage: prepare-aars.sh <dir-with-.aar-files> <unpack-dir> <classes-out-dir>
set -euo pipefail
src=$1; dst=$2; classes=$3
mkdir -p "$src" "$dst" "$classes"
shopt -s nullglob
for f in "$src"/*.aar; do
  n=$(basename "$f" .aar)
  [ -f "$dst/$n/.done" ] && continue
  rm -rf "$dst/$n"; mkdir -p "$dst/$n"
  unzip -q -o "$f" -d "$dst/$n"
  for j in "$dst/$n/classes.jar" "$dst/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  touch "$dst/$n/.done"
done
