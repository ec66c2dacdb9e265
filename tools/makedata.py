#!/usr/bin/env python3
"""Makes the game's placeholder data at the jar root (src/main/resources): flat-colour PNG art
packed into the .res packs, the root PNGs, the Nokia tune /s40.txt and the MIDI tunes.
Run from the project's root: python3 tools/makedata.py"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def png_parts(w, h, rgb):
    """IHDR, PLTE and IDAT chunks of a w x h image of one palette colour."""
    ihdr = chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
    plte = chunk(b"PLTE", bytes(rgb))
    idat = chunk(b"IDAT", zlib.compress(b"\0" * ((w + 1) * h), 9))
    return ihdr, plte, idat


def png(w, h, rgb):
    ihdr, plte, idat = png_parts(w, h, rgb)
    return b"\x89PNG\r\n\x1a\n" + ihdr + plte + idat + chunk(b"IEND", b"")


# one colour a name, so each kind of art can be told apart on the screen
COLOURS = {"font": (255, 255, 255), "cat": (255, 160, 0), "cathang": (255, 120, 0),
           "tiles": (40, 90, 40), "bonus": (255, 255, 0), "balloons": (255, 0, 0),
           "menuitem": (200, 200, 255), "title": (0, 0, 128), "fire": (255, 60, 0),
           "spik": (160, 160, 160), "hand": (255, 200, 160)}


def colour(name):
    for key in (name, name.rstrip("0123456789"), name[:4]):
        if key in COLOURS:
            return COLOURS[key]
    return (120, 120, 200)


class Pack:
    """A .res pack: u32 LE index length, 20-byte index entries (16-byte name, u16 LE size,
    u16 LE offset from the data start), then the data."""

    def __init__(self, limit):
        self.limit = limit
        self.entries = []

    def add(self, name, data):
        self.entries.append((name, data))

    def image_set(self, name, count, w, h):
        ihdr, plte, idat = png_parts(w, h, colour(name))
        self.add(name + ".ihdr", ihdr)
        self.add(name + ".plte", plte)
        for i in range(count):
            self.add("%s_%d" % (name, i), idat)

    def image(self, name, w, h):
        self.add(name, png(w, h, colour(name)))

    def write(self, filename):
        index, data = b"", b""
        for name, blob in self.entries:
            assert len(name) <= 16
            index += name.encode("ascii").ljust(16, b"\0") + struct.pack("<HH", len(blob), len(data))
            data += blob
        out = struct.pack("<I", len(index)) + index + data
        assert len(out) <= self.limit, (filename, len(out))
        with open(os.path.join(OUT, filename), "wb") as f:
            f.write(out)


def midi(note):
    """A format 0 MIDI file with one short, very quiet note."""
    track = (b"\x00\xff\x51\x03\x07\xa1\x20" + bytes([0, 0x90, note, 1, 0x60, 0x80, note, 0])
             + b"\x00\xff\x2f\x00")
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


def main():
    font = Pack(3453)
    font.image_set("font", 44, 6, 9)
    font.write("font.res")

    gen = Pack(13872)
    gen.image("hint.png", 24, 12)
    gen.image_set("menuitem", 5, 8, 13)
    gen.image_set("cat", 23, 24, 24)
    for i in range(1, 5):
        gen.image("explo%d.png" % i, 32, 32)
    gen.image_set("bonus", 12, 16, 16)
    gen.image_set("tiles", 4, 16, 16)
    gen.image("clock.png", 12, 12)
    gen.image("head.png", 12, 12)
    gen.image_set("explo", 4, 16, 16)
    gen.image_set("pointers", 2, 8, 6)
    gen.add("menumap.m3", bytes(4 + (x + y) % 4 for y in range(14) for x in range(12)))
    gen.write("gen.res")

    balance = Pack(1878)
    balance.image_set("firefr", 2, 16, 64)
    balance.image_set("firebk", 2, 16, 64)
    balance.image_set("tiles", 4, 16, 16)
    balance.image_set("hand", 1, 12, 12)
    balance.image_set("platform", 1, 24, 6)
    balance.write("balance.res")

    seesaw = Pack(2206)
    seesaw.image_set("tiles", 4, 16, 16)
    seesaw.image("pillar.png", 16, 48)
    for i in range(9):
        seesaw.image("hltile%d.png" % i, 16, 16)
    seesaw.write("seesaw.res")

    balloon = Pack(4807)
    balloon.image_set("tiles", 4, 16, 16)
    balloon.image_set("cathang", 8, 24, 28)
    balloon.image_set("balloons", 3, 10, 15)
    balloon.image("spikeblk.png", 16, 16)
    balloon.image("spikesl.png", 4, 16)
    balloon.image("spikesr.png", 4, 16)
    balloon.image("spikesu.png", 16, 4)
    balloon.image("spikesd.png", 16, 4)
    balloon.write("balloon.res")

    gfx = Pack(26641)
    gfx.image("hint.png", 24, 12)
    gfx.image_set("menuitem", 5, 8, 14)
    gfx.image_set("cat", 37, 24, 24)
    gfx.image_set("cathang", 11, 24, 24)
    for i in range(1, 5):
        gfx.image("explo%d.png" % i, 32, 32)
    gfx.image_set("firefr", 2, 16, 64)
    gfx.image_set("firebk", 2, 16, 64)
    gfx.image_set("balloons", 3, 12, 16)
    gfx.image_set("explo", 4, 16, 16)
    gfx.image_set("bonus", 12, 16, 16)
    gfx.image_set("tiles", 16, 16, 16)
    gfx.image_set("hand", 1, 12, 12)
    gfx.image_set("platform", 1, 24, 6)
    gfx.image_set("pointers", 2, 8, 6)
    gfx.image_set("100", 3, 24, 10)
    gfx.image_set("1000", 3, 30, 10)
    gfx.image("clock.png", 12, 12)
    gfx.image("head.png", 12, 12)
    gfx.image("spikeblk.png", 24, 24)
    gfx.image("spikesl.png", 6, 24)
    gfx.image("spikesr.png", 6, 24)
    gfx.image("spikesu.png", 24, 6)
    gfx.image("spikesd.png", 24, 6)
    gfx.image("pillar.png", 16, 48)
    for i in range(9):
        gfx.image("hltile%d.png" % i, 16, 16)
    gfx.image("ready.png", 120, 24)
    gfx.write("gfx.res")

    for name, w, h in (("title", 240, 320), ("logo", 120, 60), ("presents", 120, 20),
                       ("copyright", 120, 12), ("gamelogo", 100, 24)):
        with open(os.path.join(OUT, name + ".png"), "wb") as f:
            f.write(png(w, h, colour(name)))

    # 88 bytes of Nokia tone data (the header of the code's own effects, then rests), as hex
    tone = bytes([2, 74, 58, 64, 4, 0]) + b"\0" * 82
    with open(os.path.join(OUT, "s40.txt"), "w") as f:
        f.write(tone.hex().upper())
    for i, note in ((1, 60), (2, 64), (3, 67)):
        with open(os.path.join(OUT, "cat%d.mid" % i), "wb") as f:
            f.write(midi(note))


main()
