#!/bin/bash
# Build step for Maven (see pom.xml): what Android's Gradle plugin would do with the AARs.
# Each library's classes.jar is unpacked onto the classpath (main libraries into target/classes,
# Robolectric's own into target/test-classes), and aapt turns the app's resources and the
# libraries' into R classes for the app and every library package, and the resource APK that
# Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p "${1:-target}"
target=$(cd "${1:-target}" && pwd)
res=(-S src/main/res)
packages=()

unpack() {
    mkdir -p "$2"
    for file in "$target/$1"/*.aar; do
        aar=${file%.aar}
        rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
        if [ -f "$aar/classes.jar" ]; then
            (cd "$2" && jar xf "$aar/classes.jar")
        fi
        if [ -d "$aar/res" ]; then
            res+=(-S "$aar/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack aars "$target/classes"
unpack test-aars "$target/test-classes"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.apk"
