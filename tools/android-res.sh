#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars (their classes go into
# target/classes, their res feed aapt), then builds R and the resource apk with Debian's aapt.
set -euo pipefail
target=$1
base=$2
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$base/src/main/assets"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit code 11: the jar holds nothing but META-INF
      [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; }
    done
    touch "$dir/.done"
  fi
done
res=(-S "$base/src/main/res")
for name in com.android.support-design com.android.support-appcompat-v7; do res+=(-S "$aars/$name/res"); done
for dir in "$aars"/*/; do
  dir=${dir%/}
  case $(basename "$dir") in com.android.support-design|com.android.support-appcompat-v7) continue;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
done
packages=android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design
packages+=:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:android.support.transition
packages+=:com.alibaba.android.vlayout:com.daimajia.slider.library:com.daimajia.swipe:com.facebook.drawee
packages+=:com.bumptech.glide:org.apmem.tools.layouts:com.lemon.reader
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package com.solviro.reader --extra-packages "$packages"
# the Manifest class (the custom permission) is a source of the project's own
find "$target/generated-sources/r" -name Manifest.java -delete
