#!/bin/bash
# Links the app's res/ with the res/ of every unpacked AAR using Debian's aapt (v1) and writes R.java files.
# args: rootdir builddir app-package framework-res.apk [extra app packages, colon-separated]
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3; FW=$4; EXTRA_APP=${5:-}
AAR=$OUT/aar; GEN=$OUT/generated-sources/r
mkdir -p "$GEN" "$BASE/src/main/assets"
python3 "$(dirname "$0")/fix-aar-res.py" "$AAR"
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
[ -d "$OUT/generated-res" ] && RES_ARGS+=(-S "$OUT/generated-res")
while IFS= read -r man; do
  d=$(dirname "$man"); [ -d "$d/res" ] || continue
  RES_ARGS+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$man" | head -1 | sed 's/package="\(.*\)"/\1/'); [ -n "$p" ] && PKGS+=("$p")
done < <(find "$AAR" -maxdepth 2 -name AndroidManifest.xml | sort)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -); [ -n "$EXTRA_APP" ] && EXTRA="$EXTRA_APP:$EXTRA"
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -A "$BASE/src/main/assets" -I "$FW" -J "$GEN" -F "$OUT/resources.ap_" --custom-package "$PKG" --extra-packages "$EXTRA"
