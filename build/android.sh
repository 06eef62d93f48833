#!/usr/bin/env bash
# Android part of the Maven build (called by pom.xml in generate-sources):
# unpack every aar that maven-dependency-plugin copied, put its classes into target/classes
# (so javac and the tests see them), and make R.java and resources.ap_ with Debian's aapt.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
        done
        touch "$dir"
    fi
    name=$(basename "$dir")
    # androidx resources clash with the support library's and no code of ours inflates them
    # (mediarouter's stay: CastContext's MediaRouter reads its strings)
    case "$name" in
        appcompat-1*|core-1*|fragment-1*|legacy-*|media-1*|recyclerview-1*|vectordrawable*|\
        customview-*|drawerlayout-*|viewpager-1*|coordinatorlayout-1*|swiperefreshlayout-1*|slidingpanelayout-*|\
        cursoradapter-1*|loader-1*|asynclayoutinflater-*|interpolator-1*|print-1*|documentfile-*|\
        localbroadcastmanager-*|palette-1*|versionedparcelable-*|lifecycle-*|core-common-*|core-runtime-*|*test*|\
        monitor-*|espresso*) continue ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "com.evvania.ikea.kmssdk:${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    -A "$base/src/main/assets" -S "$base/src/main/res" "${res_args[@]}"
