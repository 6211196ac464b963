#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars: their classes go into target/classes and
# their resources join the app's in one aapt run, which writes R and the resource apk.
set -euo pipefail
framework_res=$1
cd target
mkdir -p classes generated-sources/r
res_dirs=()
for aar in aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
    --extra-packages androidx.appcompat:androidx.core:androidx.coordinatorlayout \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res_dirs[@]}" \
    -I "$framework_res" -J generated-sources/r -F resources.ap_
