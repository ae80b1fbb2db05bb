#!/usr/bin/env python3
"""tools/raw/<n>.txt (UTF-8, one row a line) -> src/main/resources/raw/<n>.

Format read by TextBox.loadText: u16 row count, one u8 per row (its length in
chars), s32 byte length, then the UTF-8 bytes of all rows back to back.
Tables are checked against what their readers in GameCanvas/DataTables index.
"""
import os, struct, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "tools", "raw")
OUT = os.path.join(ROOT, "src", "main", "resources", "raw")
COLUMNS = {1: 3, 2: 3, 4: 4, 7: 8}    # columns a row of the table must have
ROWS = {2: 6, 4: 30, 7: 10, 8: 21}    # exact row counts the readers index


def build(n):
    with open(os.path.join(SRC, "%d.txt" % n), encoding="utf-8") as f:
        rows = f.read().split("\n")
    if rows and rows[-1] == "":
        rows.pop()
    where = "raw %d" % n
    if n in ROWS and len(rows) != ROWS[n]:
        sys.exit("%s: %d rows, expected %d" % (where, len(rows), ROWS[n]))
    lengths = []
    for i, row in enumerate(rows):
        if "\r" in row or "\t" in row or row != row.strip(" "):
            sys.exit("%s row %d: CR, tab or edge spaces" % (where, i + 1))
        cols = row.split("|")
        if n in COLUMNS and (len(cols) != COLUMNS[n] or "" in cols or (n == 4 and "无" in cols)):
            sys.exit("%s row %d: needs %d usable columns" % (where, i + 1, COLUMNS[n]))
        units = len(row.encode("utf-16-le")) // 2
        if units > 255:
            sys.exit("%s row %d: %d chars, at most 255" % (where, i + 1, units))
        lengths.append(units)
    data = "".join(rows).encode("utf-8")
    out = struct.pack(">H", len(rows)) + bytes(lengths) + struct.pack(">i", len(data)) + data
    with open(os.path.join(OUT, str(n)), "wb") as f:
        f.write(out)
    print("raw/%d: %d rows, %d bytes" % (n, len(rows), len(out)))


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    for n in range(10):
        build(n)
