#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to target/aars.
#  - puts the classes of every AAR (classes.jar, libs/*.jar) into target/classes
#  - compiles src/main/res + every AAR's res/ in one Debian aapt run, pinning the ids of the hand-written
#    src/main/java/<package>/R.java -> target/resources.ap_ (resources, manifest, src/main/assets)
#  - writes the R classes of the libraries to target/generated-sources/aapt (a Maven source root)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

rm -rf $T/aar $T/aapt $T/generated-sources/aapt
mkdir -p $T/aar $T/aapt $T/generated-sources/aapt $T/classes

res=(); pkgs=(); n=0
for f in $T/aars/*.aar; do
  n=$((n + 1))
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d $T/classes
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")  # the library's code reads <package>.R
done
rm -rf $T/aars  # copied again by the next build: no stale AAR after a version change

# Make the libraries' res/ (written for aapt2) readable by aapt 1 against the API 29 framework.
LIBRES=$(printf '%s\n' "${res[@]}" | grep -v '^-S$')
find $LIBRES -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
# Framework attributes newer than API 29: keep the styleable entry (libraries read R.styleable.X_android_Y)
# under a local name, drop the values that set them.
aapt dump resources $FW | sed -n 's#^ *spec resource 0x0101[0-9a-f]* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > $T/aapt/framework-attrs.txt
grep -rhoE '(name="android:[A-Za-z0-9_]+"|\sandroid:[A-Za-z0-9_]+=)' $LIBRES | sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' | sort -u \
  | comm -23 - $T/aapt/framework-attrs.txt > $T/aapt/newer-attrs.txt
while read -r a; do
  echo "aapt-res: framework attribute android:$a is newer than API 29: filtered"
  grep -rlE "android:$a\b" $LIBRES | xargs -r sed -i -E \
    -e "s#<attr name=\"android:$a\"\s*/>#<attr name=\"android_$a\" format=\"float\"/>#g" \
    -e "/<item name=\"android:$a\"[^>]*>.*<\/item>/d" \
    -e "s#\s+android:$a=\"[^\"]*\"##g"
done < $T/aapt/newer-attrs.txt

# res/values/public.xml made from the given R.java: pins each of its ids (ids of the type "id" also need
# declaring, as aapt reads public.xml before the layouts' @+id/). A "." in a resource name is "_" in R.java.
APP=$(pkg_of $MANIFEST)
mkdir -p $T/aapt/res/values
grep -rhoE 'name="[^"]+\.[^"]+"' src/main/res $LIBRES | sort -u > $T/aapt/dotted-names.txt
# Only what src/main/res defines is pinned (aapt refuses a public symbol it has no definition for); ids are
# declared here, so all of them are; R.attr ids cannot be reproduced by aapt 1 (attr must be type 0x01).
{ find src/main/res -type f ! -path '*/values*/*' | sed -E 's#.*/([a-z]+)(-[^/]*)?/([^./]+)(\..*)?$#\1/\3#'
  grep -rhoE '<(string|color|dimen|style|bool|integer|plurals|string-array|integer-array|array|item type="[a-z]+")\s[^>]*name="[^"]+"' src/main/res/values* \
    | sed -E -e 's#^<item type="([a-z]+)".*name="([^"]+)"#\1/\2#' -e 's#^<(string|integer)-array.*name="([^"]+)"#array/\2#' -e 's#^<([a-z]+)\s.*name="([^"]+)"#\1/\2#' \
    | tr . _; } | sort -u > $T/aapt/defined.txt
awk 'FILENAME == ARGV[1] { defined[$0] = 1; next }
  FILENAME == ARGV[2] { n = $0; sub(/^name="/, "", n); sub(/"$/, "", n); k = n; gsub(/\./, "_", k); dotted[k] = n; next }
  FNR == 1 { print "<resources>" }
  / class [A-Za-z_]+ *\{/ { c = $0; sub(/ *\{.*/, "", c); sub(/.* /, "", c) }
  c != "styleable" && c != "attr" && match($0, /int +[A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/) {
    s = substr($0, RSTART + 4, RLENGTH - 4); gsub(/ /, "", s); split(s, f, "=")
    n = (f[1] in dotted) ? dotted[f[1]] : f[1]
    if (c != "id" && !((c "/" f[1]) in defined)) next
    if (c == "id") print "  <item type=\"id\" name=\"" n "\"/>"
    print "  <public type=\"" c "\" name=\"" n "\" id=\"" f[2] "\"/>" }
  END { print "</resources>" }' $T/aapt/defined.txt $T/aapt/dotted-names.txt src/main/java/${APP//.//}/R.java > $T/aapt/res/values/public.xml

# The manifest for aapt and Robolectric: the app's, with Gradle's ${applicationId} placeholder filled in.
sed "s/\${applicationId}/$APP/g" $MANIFEST > $T/AndroidManifest.xml

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id -I $FW -M $T/AndroidManifest.xml -S $T/aapt/res -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/aapt -F $T/resources.ap_

# The app keeps its hand-written R.java: aapt's one (same ids, by public.xml) is moved out of the source root.
mv $T/generated-sources/aapt/${APP//.//}/R.java $T/aapt/app-R.java
echo "aapt-res: $n AARs, ${#pkgs[@]} library R classes, $T/resources.ap_ built"
