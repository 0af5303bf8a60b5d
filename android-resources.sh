#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar (their classes into target/classes, or
# target/test-classes for androidx.test) and runs Debian's aapt once to make R and target/resources.ap_.
set -e
t=target
mkdir -p $t/aar/main $t/aar/test $t/aar/unpacked $t/classes $t/test-classes $t/generated-sources/r
res=""
packages=""
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    [ -f "$aar" ] || continue
    dir=$t/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        $t/aar/test/*) classes=$t/test-classes ;;
        *) classes=$t/classes
           packages="$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res="$res -S $dir/res"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --extra-packages "$packages" -F $t/resources.ap_
