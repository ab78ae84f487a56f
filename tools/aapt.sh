#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aar-files (main/ and test/), puts their classes on
# the class paths (target/classes, target/test-classes), then compiles src/main/res together with
# every aar's res/ into target/resources.ap_ with Debian's aapt, and writes the R classes of the
# app's packages and of each library into target/generated-sources/r. The R.java files that
# src/main/java already holds are kept as they are (res/values/public.xml pins their ids), so
# aapt's copies of them are dropped.
set -euo pipefail
base=$(cd "$1" && pwd)
target=$base/target
out=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
# Packages of this project whose R class the code imports and the tree lacks.
packages=com.zx.common:com.zx.base:com.zx.base_dialog:com.zx.lib_web:com.zx.permission_interception
packages=$packages:com.zx.image_pickers:com.tencent.cloud.huiyansdkface.wbwillexpressionsdk
res_args=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
declare -A seen
for scope in main test; do
  classes=$target/classes
  [ $scope = test ] && classes=$target/test-classes
  for file in "$target/aar-files/$scope"/*.aar; do
    name=$(basename "$file" .aar)
    [ -n "${seen[$name]:-}" ] && continue
    seen[$name]=1
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
      python3 -m zipfile -e "$file" "$dir"
      # aapt (v1) reads <item type="id"> where aapt2 also takes <id>.
      if [ -d "$dir/res" ]; then
        # The framework it links against (API 29) lacks android:lStar.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
          -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' -e '/<attr name="android:lStar"\/>/d' {} +
      fi
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then python3 -m zipfile -e "$jar" "$classes"; fi
      done
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done
rm -rf "$out" && mkdir -p "$out"
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -I "$framework" -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  --extra-packages "$packages" -J "$out" -F "$target/resources.ap_"
# Drop the R classes that the sources already hold.
(cd "$base/src/main/java" && find . -name R.java) | while read -r given; do rm -f "$out/$given"; done
