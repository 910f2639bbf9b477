#!/usr/bin/env python3
"""Write the game's data files into src/main/resources/.

Writes the text table, sprite bank indexes, skeleton, animal table, and
BLANK PLACEHOLDER images (one-colour PNG rectangles) and sounds (silent WAVs).
Binary numbers are big-endian, as java.io.DataOutputStream writes them.
Run: python3 tools/make_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


class Out:
    """Minimal java.io.DataOutputStream."""
    def __init__(self):
        self.buf = bytearray()

    def byte(self, v):
        self.buf += struct.pack(">b", v)

    def short(self, v):
        self.buf += struct.pack(">h", v)

    def utf(self, s):
        data = s.encode("utf-8")
        self.buf += struct.pack(">H", len(data)) + data


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(bytes(data))


def png(name, width, height, rgb):
    """A plain opaque one-colour rectangle (colour type 2, 8 bit)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\x00" + bytes([rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255]) * width
    ihdr = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    write(name, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
          + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


def wav(name, samples=800, rate=8000):
    """A silent PCM sound: mono, 8-bit unsigned."""
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    data = b"\x80" * samples
    body = b"WAVE" + b"fmt " + struct.pack("<I", len(fmt)) + fmt + b"data" + struct.pack("<I", len(data)) + data
    write(name, b"RIFF" + struct.pack("<I", len(body)) + body)


# 1. Text table --------------------------------------------------------------
STRINGS = {
    0: ("Timed hunt", "Zeitjagd"), 1: ("Target range", "Schießstand"),
    2: ("Flying targets", "Wurftauben"), 3: ("Mission", "Auftrag"),
    4: ("High scores", "Bestenliste"), 5: ("Language: English", "Sprache: Deutsch"),
    6: ("The animals are fighting!", "Die Tiere kämpfen!"), 7: ("Neck shot!", "Halsschuss!"),
    8: ("Heart shot!", "Herzschuss!"), 9: ("Select", "Wählen"), 10: ("Back", "Zurück"),
    11: ("OK", "OK"), 12: ("Time", "Zeit"), 13: ("Pull!", "Zieh!"), 14: ("Score", "Punkte"),
    15: ("Ammo", "Munition"), 16: ("Quarry", "Beute"),
    17: ("The hunt is over.", "Die Jagd ist vorbei."), 18: ("Shots", "Schüsse"),
    19: ("Hits", "Treffer"), 20: ("Kills", "Erlegt"), 21: ("Clean kills", "Saubere Schüsse"),
    22: ("New high score!", "Neuer Rekord!"), 23: ("You", "Du"),
    24: ("Bring down the quarry.", "Erlege die Beute."),
    25: ("Mission complete.", "Auftrag erfüllt."), 26: ("Menu", "Menü"),
    79: ("There is nothing to show.", "Hier gibt es nichts zu sehen."),
    104: ("Ready", "Bereit"), 105: ("Reloading", "Lädt nach"), 106: ("Reloaded", "Geladen"),
    107: ("Out of ammo", "Keine Munition"), 108: ("Aiming", "Zielen"), 109: ("Hit", "Treffer"),
    110: ("Missed", "Daneben"), 111: ("Kill", "Erlegt"), 112: ("Target", "Ziel"),
    114: ("Hunter down", "Jäger verletzt"), 128: ("Rifle", "Gewehr"),
    129: ("Shotgun", "Flinte"), 130: ("Crossbow", "Armbrust"), 133: ("Scope", "Zielfernrohr"),
    134: ("Bead", "Korn"), 135: ("Peep sight", "Lochkimme"), 138: ("Head shot!", "Kopfschuss!"),
    139: ("Body shot.", "Blattschuss."), 140: ("Leg shot.", "Laufschuss."),
    141: ("Barely hurt", "Kaum verletzt"), 142: ("Wounded", "Verletzt"),
    143: ("Badly wounded", "Schwer verletzt"), 144: ("Dying", "Sterbend"), 145: ("Down", "Erlegt"),
}
LANGUAGES = [("en", "English"), ("de", "Deutsch")]
STRING_COUNT = 146


def make_lang():
    o = Out()
    o.short(len(LANGUAGES))
    o.short(STRING_COUNT)
    for key, name in LANGUAGES:
        o.utf(key)
        o.utf(name)
    for lang in range(len(LANGUAGES)):
        for i in range(STRING_COUNT):
            o.utf(STRINGS[i][lang] if i in STRINGS else "")
    write("lang.bin", o.buf)


# 2. Sprite banks --------------------------------------------------------------
# images: list of (colour, [(sheetName, [(w, h), ...]), ...]); chars: one code per frame.
FONT_CHARS = list(range(33, 127)) + [196, 214, 220, 228, 246, 252, 223]
BANKS = {
    "font": (1, [(0xFFFFFF, [("font", [(6, 10)] * len(FONT_CHARS))])]),
    "hud": (0, [
        (0x808080, [("symbols", [(10, 10)] * 5)]),
        (0xFF2020, [("crosshair-rifle", [(15, 15)]), ("crosshair-shotgun", [(21, 21)]),
                    ("crosshair-crossbow", [(11, 11)])]),
        (0x404040, [("weapon-rifle", [(64, 40)]), ("weapon-shotgun", [(56, 44)]),
                    ("weapon-crossbow", [(60, 36)])]),
        (0xFF8000, [("target", [(24, 24)]), ("flying-target", [(16, 8)])]),
    ]),
    "effects": (0, [
        (0xFFE040, [("muzzleflash-rifle", [(24, 24)]), ("muzzleflash-shotgun", [(32, 28)]),
                    ("muzzleflash-m16", [(20, 20)])]),
        (0xB00000, [("bloodsplatter", [(16, 16)] * 4), ("bloodsplatter-mid", [(12, 12)] * 4),
                    ("bloodsplatter-far", [(8, 8)] * 4)]),
        (0xC0C0C0, [("ricochet", [(10, 10)] * 4), ("ricochet-mid", [(8, 8)] * 4),
                    ("ricochet-far", [(6, 6)] * 4)]),
    ]),
    "animals": (0, [(0x8B5A2B, [("brush", [(40, 18), (8, 14), (14, 10), (18, 8), (5, 18)])])]),
}


def make_bank(name, flags, images):
    o = Out()
    o.short(1)
    o.byte(flags)
    o.short(len(images))
    o.short(sum(len(frames) for _, sheets in images for _, frames in sheets))
    chars = iter(FONT_CHARS)
    for number, (colour, sheets) in enumerate(images):
        x = 0
        for sheet, frames in sheets:
            o.short(len(frames))
            o.utf(sheet)
            for w, h in frames:
                for v in (0, number):
                    o.byte(v)
                for v in (x, 0, w, h):
                    o.short(v)
                if flags & 1:
                    o.short(next(chars))
                x += w
        height = max(h for _, frames in sheets for _, h in frames)
        png("%s_%02d.png" % (name, number), x, height, colour)
    write(name + ".is.idx", o.buf)


# 3. Skeleton ------------------------------------------------------------------
ANIMAL_TXT = """// The game's animal: one bone a line, "name:depth" for the root, "parent:child:depth" for the others.
6
body:2
body:neck:3
neck:head:4
head:antlers:5
body:front-right-leg:1
body:back-right-leg:0
"""
# Bone order: body, neck, head, antlers, front-right-leg, back-right-leg.
BONES = ["body", "neck", "head", "antlers", "front", "back"]
DEPTHS = [2, 3, 4, 5, 1, 0]
IMAGES = [0, 1, 2, 3, 4, 4]
STAND = {"body": (0, -28), "neck": (18, -10), "head": (4, -10), "antlers": (0, -8),
         "front": (14, 18), "back": (-14, 18)}
NOLEGS = {"front": None, "back": None}  # image -1 hides the bone
CLIPS = [
    ("walk", 8, [{"front": (16, 18), "back": (-12, 18)}, {},
                 {"front": (12, 18), "back": (-16, 18)}, {}]),
    ("shot", 6, [{"body": (0, -22)}, {"body": (0, -14), "neck": (18, -4), "head": (6, -2)},
                 dict(NOLEGS, body=(0, -9), neck=(20, 2), head=(8, 2))]),
    ("run-12fps", 12, [{"front": (19, 16), "back": (-9, 16), "body": (0, -30)}, {},
                       {"front": (9, 16), "back": (-19, 16), "body": (0, -30)}, {}]),
    ("grazin-beginning", 6, [{"neck": (20, -2), "head": (6, -4)}, {"neck": (22, 4), "head": (6, 2)}]),
    ("grazin-loop", 4, [{"neck": (22, 4), "head": (6, 2)}, {"neck": (22, 5), "head": (7, 3)}]),
    ("startled", 6, [{"neck": (16, -14), "head": (4, -12)}, {"neck": (15, -15), "head": (3, -13)}]),
    ("shot2", 6, [{"body": (0, -22)}, {"body": (0, -14), "neck": (16, -2), "head": (4, 0)},
                  dict(NOLEGS, body=(0, -9), neck=(14, 4), head=(2, 4))]),
    ("attack", 8, [{"neck": (20, -6), "head": (8, -4)}, {"neck": (24, -4), "head": (10, -2)}, {}]),
    ("attack-loop", 8, [{"neck": (24, -4), "head": (10, -2)}, {"neck": (20, -6), "head": (8, -4)}]),
    ("hit-by-animal", 8, [{"body": (-3, -28), "neck": (16, -12)}, {}]),
    ("grazin-end", 6, [{"neck": (20, -2), "head": (6, -4)}, {}]),
]


def make_skeleton():
    with open(os.path.join(OUT, "animal.txt"), "w", encoding="utf-8", newline="\n") as f:
        f.write(ANIMAL_TXT)
    o = Out()
    o.utf("SKEL")
    o.utf("animal.txt")
    o.byte(len(CLIPS))
    records = []
    for name, duration, keys in CLIPS:
        o.utf(name)
        o.short(len(keys))
        for _ in keys:
            o.byte(len(BONES))
        for k in range(len(keys)):
            o.short(len(records) + k * len(BONES))
        for _ in keys:
            o.byte(0)
        o.byte(duration)
        o.byte(0)
        for changes in keys:
            for b, bone in enumerate(BONES):
                if bone in changes and changes[bone] is None:
                    records.append((DEPTHS[b], -1) + STAND[bone])
                else:
                    records.append((DEPTHS[b], IMAGES[b]) + changes.get(bone, STAND[bone]))
    o.short(len(records))
    for depth, image, x, y in records:
        o.byte(depth)
        for v in (image, x, y):
            o.short(v)
    write("animal.bin", o.buf)


# 4. Animal table --------------------------------------------------------------
ROWS = [
    ("WalkSpeedMin", [160, 120, 180, 160, 140, 300, 200, 320, 280, 160]),
    ("WalkSpeedMax", [240, 200, 260, 240, 220, 420, 300, 440, 400, 240]),
    ("WalkSpeedBase", [200, 160, 220, 200, 180, 360, 250, 380, 340, 200]),
    ("RunSpeedMin", [480, 420, 520, 500, 440, 700, 560, 760, 680, 480]),
    ("RunSpeedMax", [640, 600, 700, 660, 600, 900, 720, 960, 880, 640]),
    ("RunSpeedBase", [560, 500, 600, 580, 520, 800, 640, 860, 780, 560]),
    ("HealthMin", [12, 20, 8, 10, 14, 1, 4, 1, 1, 12]),
    ("HealthMax", [16, 30, 12, 14, 20, 2, 6, 2, 2, 16]),
]


def make_animals():
    o = Out()
    o.short(len(ROWS))
    for name, values in ROWS:
        o.utf(name)
        o.short(len(values))
        for v in values:
            o.short(v)
    write("animals.bin", o.buf)


def main():
    os.makedirs(OUT, exist_ok=True)
    make_lang()
    for name, (flags, images) in BANKS.items():
        make_bank(name, flags, images)
    make_skeleton()
    make_animals()
    for i in range(8):
        wav("sound_%d.wav" % i)


if __name__ == "__main__":
    main()
