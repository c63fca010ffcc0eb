#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources): aapt.sh BASEDIR TARGETDIR
# 1. unpacks every AAR of target/aar (classes.jar into target/classes) and target/aar-test
#    (classes into target/test-classes);
# 2. writes res/values/public.xml (+ the id declarations it needs) from R.java, src/main/res and
#    the AARs' res into target/aapt/res (build/GenPublic.java);
# 3. runs aapt: R classes of the AARs into target/aapt/gen, resources into target/aapt/resources.ap_.
#    aapt's com/teltelin/quicpay/R.java is moved aside: src/main/java/.../R.java is the app's R.
set -euo pipefail
base=$1; target=$2
out=$target/aapt
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aapt.sh: needs 'apt-get install aapt android-framework-res'" >&2; exit 1; }

rm -rf "$out"; mkdir -p "$out/gen" "$out/res" "$target/classes" "$target/test-classes"

unpack() { # aar dir -> unzipped dir; classes into $2
    local aar=$1 dest=$2 d
    d=$out/unpacked/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
    done
    echo "$d"
}

res_args=(); pkgs=()
for aar in "$target"/aar/*.aar; do
    d=$(unpack "$aar" "$target/classes")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$target"/aar-test/*.aar; do unpack "$aar" "$target/test-classes" >/dev/null; done

app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && app_res+=(-A "$base/src/main/assets")
aar_res=(); for ((i = 1; i < ${#res_args[@]}; i += 2)); do aar_res+=("${res_args[i]}"); done
java "$base/build/GenPublic.java" "$base/src/main/java/com/teltelin/quicpay/R.java" "$out/res" \
    "$base/src/main/res" "${aar_res[@]}"

extra=$(IFS=:; echo "${pkgs[*]}")
rc=0
aapt package -f -m --non-constant-id --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${app_res[@]}" -S "$out/res" "${res_args[@]}" \
    -I "$fw" --custom-package com.teltelin.quicpay --extra-packages "$extra" \
    -J "$out/gen" -F "$out/resources.ap_" > "$out/aapt.log" 2>&1 || rc=$?
grep -v 'nothing matches overlay file' "$out/aapt.log" || true
[ $rc -eq 0 ] || { echo "aapt.sh: aapt failed ($rc)" >&2; exit 1; }
mv "$out/gen/com/teltelin/quicpay/R.java" "$out/R.java.aapt"
