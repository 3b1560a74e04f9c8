#!/bin/sh
# Build step run by exec-maven-plugin: unpacks the AndroidX aars (their classes.jar into the class
# folders, their res for aapt) and makes R.java and target/resources.ap_ with Debian's aapt.
# Arguments: the build directory and the JDK's jar tool.
set -e
target="$1"
jar="$2"
root="$(cd "$(dirname "$0")" && pwd)"
res=""
packages=""

unpack() { # $1 aar, $2 class folder
    dir="$target/aar-unpacked/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    (cd "$dir" && "$jar" xf "$1")
    if [ -f "$dir/classes.jar" ]; then (cd "$2" && "$jar" xf "$dir/classes.jar"); fi
}

for aar in "$target"/aars/*.aar; do
    [ -f "$aar" ] || continue
    unpack "$aar" "$target/classes"
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        # aapt1 does not know aapt2's <id name="x"/> form.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' {} +
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="${packages:+$packages:}$pkg"
    fi
done

for aar in "$target"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    [ -f "$target/aars/$(basename "$aar")" ] && continue
    unpack "$aar" "$target/test-classes"
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" -J "$target/generated-sources/r" \
    --extra-packages "$packages"
