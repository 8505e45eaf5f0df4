#!/usr/bin/env bash
# sources.sh BASEDIR TARGET
#   Links every .java/.kt file of src/main/java and stubs/java into TARGET/sources, less the files
#   (or folders, as path prefixes) named in src/build/left-out/*.txt. javac and kotlinc compile TARGET/sources.
set -euo pipefail
BASEDIR=$1; TARGET=$2
OUT=$TARGET/sources
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$BASEDIR"
cat src/build/left-out/*.txt 2>/dev/null | sed -e 's/#.*//' -e 's/[[:space:]]*$//' | awk NF > "$TARGET/left-out.lst" || true
for root in src/main/java stubs/java; do
  [ -d "$root" ] || continue
  find -L "$root" -type f \( -name '*.java' -o -name '*.kt' \) | sort \
    | awk 'NR==FNR { p[n++] = $0; next } { for (i = 0; i < n; i++) if (index($0, p[i]) == 1) next; print }' "$TARGET/left-out.lst" - \
    | while read -r f; do
        rel=${f#"$root"/}
        mkdir -p "$OUT/$(dirname "$rel")"
        ln -s "$BASEDIR/$f" "$OUT/$rel"
      done
done
