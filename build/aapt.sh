#!/bin/bash
# Compile the app's res and assets with every unpacked AAR's res into one .ap_, and R.java for the app,
# for libcommon (which imports its own R) and for every library package that has resources.
# usage: aapt.sh <manifest> <app-res-dir> <assets-dir> <unpacked-aars-dir> <gen-dir> <out.ap_>
set -euo pipefail
manifest=$1; appres=$2; assets=$3; aars=$4; gen=$5; out=$6
fw=/usr/share/android-framework-res/framework-res.apk
[ -f "$fw" ] || { echo "missing $fw: apt-get install aapt android-framework-res" >&2; exit 1; }
sargs=(-S "$appres"); pkgs=(com.solrazo.cycle.android.libcommon)
for d in "$aars"/*/; do
  [ -d "$d/res" ] && sargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
aargs=(); [ -d "$assets" ] && aargs=(-A "$assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$out")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${sargs[@]}" "${aargs[@]}" -I "$fw" \
  --extra-packages "$extra" -J "$gen" -F "$out"
