#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of each AAR on the class path
# (main AARs into target/classes, Robolectric's androidx.test AARs into target/test-classes),
# then runs Debian's aapt over the app's manifest and res plus each AAR's res, which makes
# R.java for the app, its sub-packages and each AAR, and the resource APK that Robolectric loads;
# last, the stub server's theme and icon-pack APKs.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
T=${2:-target}
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES_ARGS=()
PKGS=()
for aar in $T/aar-files/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    manifest=$dir/AndroidManifest.xml
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
    case "$pkg" in
        androidx.test*) dest=$T/test-classes ;;
        *) dest=$T/classes
           [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
           PKGS+=("$pkg") ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
done
# the app's own sub-packages and the ADX library's package, which import an R of their own
PKGS+=(app.selravio.launcher.theme.circle.time app.selravio.launcher.theme.diamond.battery
       app.selravio.launcher.theme.simple.time com.velrilix.adxlib)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -I "$FRAMEWORK" --extra-packages "$EXTRA" \
    -J $T/generated-sources/r -F $T/resources.ap_
P=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_merged_assets=$P/src/main/assets
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=app.selravio.launcher
PROPS
# The stub server's store downloads (stubs/apk, served from $T/stub-files): a theme APK for each
# package of stubs/data/store/themes.json and an icon-pack APK for each of iconpacks.json, each
# with its own package and labelled with its store title
for kind in theme iconpack; do
    sed -n '/"n":/{N;s/.*"n": "\([^"]*\)".*"d": "\([^"]*\)".*/\1 \2/p}' stubs/data/store/${kind}s.json |
    while read -r pkg label; do
        src=$T/stub-apk/$pkg
        rm -rf "$src"; mkdir -p "$src"; cp -r stubs/apk/$kind/. "$src"
        sed -i "s|PACKAGE|$pkg|g; s|LABEL|$label|g" "$src/AndroidManifest.xml" $(find "$src/res" -name '*.xml')
        case $kind in
            theme) out=$T/stub-files/hitheme/apk/$pkg-release.apk ;;
            *) out=$T/stub-files/iconpack/apk/$pkg.apk ;;
        esac
        mkdir -p "$(dirname "$out")"
        aapt package -f -M "$src/AndroidManifest.xml" -S "$src/res" -I "$FRAMEWORK" -F "$out"
    done
done
