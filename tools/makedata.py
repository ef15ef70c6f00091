#!/usr/bin/env python3
"""Writes the game's data into src/main/resources/bin/ (run by hand: python3 tools/makedata.py).

Formats are the loaders' own: uiform.bin (UiRenderer.loadBinary), uires.bin and anim.bin
(GameEngine.loadResources: AnimSkeleton.read, PngFrameSet.readFrom), map.bin (TileMap.load),
actors.bin (GameEngine.enterScene). Art is a placeholder: every PNG is one plain colour.

Animation frames are two shorts: the first holds the pose (bits 0-9) and its ticks (bits 10-14);
the second holds the frame time (bits 0-3, AnimSkeleton.getFrameTime), the frame command (bits 4-7,
getFrameCommand: events 1-7, cheats 8-15), the step in pixels (bits 8-11, getFrameStep) and the extra
damage (bits 12-15, getExtra). A frame's delay (getFrameDelay) is its ticks.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'bin')


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


class Out:
    def __init__(self):
        self.b = bytearray()

    def byte(self, *v):
        for x in v: self.b += struct.pack('>b', x)
        return self

    def short(self, *v):
        for x in v: self.b += struct.pack('>h', x)
        return self

    def int(self, *v):
        for x in v: self.b += struct.pack('>i', x)
        return self

    def raw(self, data):
        self.b += data
        return self


def frame_set(w, h, rgb, frames):
    """A PngFrameSet with the per-frame layout: frames are (width, height) cut at the sheet's corner."""
    o = Out().byte(0).short(len(frames))
    for fw, fh in frames: o.short(fw, fh)
    for _ in frames: o.short(0, 0)
    data = png(w, h, rgb)
    return o.byte(0).short(0).int(len(data)).raw(data).b


def second(time=0, command=0, step=0, extra=0):
    return time | command << 4 | step << 8 | extra << 12


def skeleton(banks, refs, poses, shapes, boxes_a, boxes_b, infos):
    """banks: sprite set ids (one group each); refs: (bank, frame); poses: (box a, box b,
    [(transform, ref, dx, dy)]); shapes: (info, [(pose, ticks, second)]); infos: speeds."""
    o = Out().short(len(banks), *banks)
    for _ in banks: o.short(0)
    for _ in banks: o.byte(0)
    o.short(len(refs)).int(*[bank << 16 | fr for bank, fr in refs])
    o.short(len(poses))
    for a, b, _ in poses: o.byte(a, b)
    for _, _, faces in poses: o.byte(len(faces))
    start = 0
    for _, _, faces in poses:
        o.short(start)
        start += len(faces)
    o.short(start)
    o.short(start)
    for _, _, faces in poses:
        for t, ref, dx, dy in faces: o.int(t << 28 | ref << 18 | (dx & 511) << 9 | (dy & 511))
    o.short(len(shapes))
    for info, _ in shapes: o.byte(info)
    for _, frames in shapes: o.byte(len(frames))
    at = 0
    for _, frames in shapes:
        o.short(at)
        at += 2 * len(frames)
    o.short(at)
    o.short(at // 2)
    for _, frames in shapes:
        for pose, ticks, sec in frames: o.short(pose | ticks << 10, sec)
    o.short(len(boxes_a), len(boxes_b))
    for r in boxes_a + boxes_b: o.short(*r)
    o.short(len(infos))
    for speed in infos: o.byte(speed, 0, 0, 0, 0)
    return o.b


def resources(skeletons, sets):
    o = Out().byte(len(skeletons))
    for s in skeletons: o.raw(s)
    o.byte(len(sets))
    for i, data in sets: o.short(i).raw(data)
    return o.b


BODY = (-8, -24, 8, 0)
NONE = (0, 0, 0, 0)


def actor_skeleton(bank, body_box, attack_box, shapes):
    # refs: 0 the 16x24 body, 1 a 10x6 arm; poses: 0 stand, 1 step, 2 strike (arm, attack box),
    # 3 lying (body turned by transform 1)
    return skeleton([bank], [(bank, 0), (bank, 1)],
                    [(0, 0, [(0, 0, -8, -24)]), (0, 0, [(0, 0, -8, -25)]),
                     (0, 1, [(0, 0, -8, -24), (0, 1, 8, -16)]), (0, 0, [(1, 0, -12, -16)])],
                    shapes, [body_box], [NONE, attack_box], [0, 4, 6])


def actors_anim():
    stand = (0, [(0, 4, 0)])
    walk6 = (2, [(0, 2, 0), (1, 2, 0)])
    # the player: its attack box keeps clear of its own narrow body box, as its blows test every
    # actor, itself too. Its stateMap sends states 5-7 (knocked back) to shapes 0-2, 0 to 3, 1 to 4,
    # the combo 2-4 to 5-7 and the fall 8 to 8
    player = actor_skeleton(1, (-4, -24, 4, 0), (5, -20, 30, -4), [
        stand, stand, stand, stand, walk6,
        (0, [(0, 2, 0), (2, 1, second(command=1, extra=2)), (0, 2, 0)]),
        (0, [(0, 1, 0), (2, 1, second(command=2, extra=3)), (0, 2, 0)]),
        (0, [(0, 1, 0), (2, 1, second(command=3, extra=5)), (0, 3, 0)]),
        (0, [(3, 10, 0)])])
    # a monster: states 0-6 are shapes 0-6; 4 and 5 tackle (frame time 0 and 1 knock the player
    # into its states 5 and 6), 6 is the fall
    monster = actor_skeleton(2, BODY, (-4, -20, 24, -4), [
        (0, [(0, 3, 0)]), (0, [(0, 2, 0)]), (0, [(0, 3, 0)]), (1, [(0, 2, 0), (1, 2, 0)]),
        (0, [(0, 10, 0), (2, 1, second(time=0, command=1, step=4, extra=2)), (0, 10, 0)]),
        (0, [(0, 10, 0), (2, 1, second(time=1, command=1, extra=1)), (0, 10, 0)]),
        (0, [(3, 6, 0)])])
    # the NPC: MenuPanel's frameIndexTable reaches shapes 0 to 15; 1 is the walk, 2 px a step
    npc_walk = (0, [(0, 2, second(step=2)), (1, 2, second(step=2))])
    npc = actor_skeleton(3, BODY, NONE, [stand, npc_walk] + [stand] * 14)
    prop = skeleton([4], [(4, 0)], [(0, 0, [(0, 0, -8, -16)])], [stand], [(-8, -16, 8, 0)], [NONE], [0])
    sheet = [(16, 24), (10, 6)]
    return resources([player, monster, npc, prop], [
        (1, frame_set(16, 24, (240, 200, 40), sheet)), (2, frame_set(16, 24, (200, 40, 40), sheet)),
        (3, frame_set(16, 24, (60, 90, 220), sheet)), (4, frame_set(16, 16, (140, 90, 40), [(16, 16)]))])


def ui_skeleton(shape_frames, menu=False):
    """One pose a frame: a 16x16 block, frame k shifted sideways by 18 px (the menu's shape 1 steps
    down by 50 px instead); refs 0 and 1 are the panel and highlight sets."""
    poses, shapes = [], []
    for s, n in enumerate(shape_frames):
        frames = []
        for k in range(n):
            if menu and s == 1:
                dx, dy = -40, -8 + (k - 1) * 50
            else:
                dx, dy = -8 + 18 * k - 9 * (n - 1), -8
            frames.append((len(poses), 2, 0))
            poses.append((0, 0, [(0, (s + k) % 2, dx, dy)]))
        shapes.append((0, frames))
    return skeleton([0, 1], [(0, 0), (1, 0)], poses, shapes, [NONE], [NONE], [0])


def uires():
    return resources([
        ui_skeleton([1, 3, 1, 1, 4, 1, 2, 5, 1, 4], menu=True),  # 0 main
        ui_skeleton([11]),  # 1 soft keys and labels
        ui_skeleton([1]),  # 2 effects (GameEngine.drawEffect)
        ui_skeleton([1]), ui_skeleton([1]),
        ui_skeleton([10, 10, 10, 10]),  # 5 item icons by category
        ui_skeleton([3, 5, 4, 5, 5]),  # 6 farm
        ui_skeleton([3]),  # 7 lottery
        ui_skeleton([2, 3, 3, 3, 1, 3, 3, 3, 3]),  # 8 craft
    ], [(0, frame_set(16, 16, (70, 90, 150), [(16, 16)])), (1, frame_set(16, 16, (250, 220, 90), [(16, 16)]))])


def uiform():
    # (group, index): (x, y, width, height), laid out on 240x320; (group, index) with a flag are
    # drawn by drawIcon and drawSpriteAt with that shape of the main skeleton
    soft = {27: (0, 296, 60, 24), 28: (180, 296, 60, 24)}
    list_rows = {17: (10, 150, 150, 24), 18: (10, 174, 150, 24), 19: (10, 198, 150, 24), 20: (10, 222, 150, 24)}
    # the profile's text box (6, 7) shows 8 lines of a 14 px font: friend 0's text has 9 lines
    # between its '|' breaks, so it overflows and scrolls at any glyph width
    groups = {
        0: {1: (20, 110, 200, 100), 2: (20, 20, 40, 40), 5: (80, 20, 40, 40)},
        1: {8: (40, 50, 160, 220), 9: (60, 70, 120, 180)},
        4: {8: (20, 40, 200, 240), 9: (40, 60, 160, 200)},
        5: {1: (0, 0, 240, 40), 2: (60, 110, 120, 100), 4: (60, 110, 120, 100)},
        6: {1: (10, 20, 220, 270), 2: (10, 20, 220, 30), 3: (10, 50, 220, 30), 4: (20, 30, 60, 60),
            6: (90, 40, 140, 30), 7: (20, 100, 200, 112)},
        7: {**{1: (0, 0, 240, 294), 2: (10, 40, 220, 100), 3: (0, 144, 170, 106), 4: (170, 144, 70, 106),
                 5: (10, 250, 220, 40), 6: (60, 4, 120, 24), 8: (180, 30, 60, 20), 9: (180, 150, 60, 20),
                 10: (150, 30, 80, 14), 11: (170, 180, 60, 60), 15: (0, 30, 40, 20), 16: (40, 30, 100, 20),
                 21: (10, 60, 150, 20), 22: (10, 90, 150, 20), 25: (0, 294, 240, 26)}, **list_rows},
        8: {**{1: (0, 0, 240, 40), 2: (0, 40, 240, 40), 3: (20, 90, 200, 60), 4: (10, 50, 40, 24),
                 5: (56, 50, 40, 24), 6: (102, 50, 40, 24), 7: (148, 50, 40, 24), 8: (194, 50, 40, 24),
                 10: (10, 10, 100, 20), 11: (130, 10, 100, 20), 12: (20, 110, 200, 100),
                 29: (0, 294, 240, 26), 30: (0, 0, 240, 40)}, **soft,
                **{i: (20 + 70 * ((i - 9) % 3), 160, 60, 60) for i in range(9, 24)}},
        9: {**{1: (0, 0, 240, 294), 2: (10, 10, 100, 20), 3: (130, 10, 100, 20), 4: (20, 60, 200, 140),
                 5: (80, 30, 80, 20), 20: (70, 90, 100, 80)}, **soft,
                **{8 + i: (20 + 50 * x, 60 + 40 * y, 48, 36) for i, (x, y) in
                   enumerate([(3, 3), (0, 3), (0, 2), (0, 1), (0, 0), (1, 0), (2, 0), (3, 0)])},
                **{16 + i: (20 + 52 * i, 220, 44, 30) for i in range(4)},
                **{22 + i: (20 + 52 * i, 256, 44, 14) for i in range(4)}},
        10: {**{1: (0, 0, 240, 294), 2: (20, 60, 200, 40), 3: (20, 110, 200, 120), 4: (20, 110, 200, 120),
                  5: (80, 20, 80, 30), 8: (20, 240, 200, 20), 10: (40, 130, 160, 30), 11: (40, 170, 70, 40),
                  12: (130, 170, 70, 40), 13: (40, 170, 70, 40), 14: (130, 170, 70, 40), 15: (150, 60, 70, 14),
                  16: (60, 200, 120, 24), 17: (0, 294, 240, 26)}},
    }
    flags = {(5, 1): 2, (7, 15): 3, (0, 2): 0, (0, 5): 0}
    o = Out().short(0).short(11)
    for g in range(11):
        rects = groups.get(g, {})
        count = max(rects) + 1 if rects else 0
        o.short(count)
        for i in range(count):
            rec = [0] * 18
            rec[3] = flags.get((g, i), -1)
            rec[9:13] = rects.get(i, (0, 0, 0, 0))
            o.short(*rec)
    return o.b


W, H = 30, 40


def map_bin():
    tiles = bytearray(W * H)
    events = bytearray(b'\xff' * (W * H))
    blocks = bytearray(W * H)
    for r in range(H):
        for c in range(W):
            wall = r in (0, H - 1) or c in (0, W - 1) or (r == 15 and 4 <= c <= 20) or (c == 22 and 5 <= r <= 25)
            tiles[r * W + c] = 1 if wall else 0
            blocks[r * W + c] = 1 if wall else 0
    for c, r in ((4, 15), (20, 15), (22, 25)):
        events[r * W + c] = 0  # an animated tile on the wall's ends
    m = Out().short(W, H).byte(16, 16, 0, 0).raw(tiles).raw(events).raw(blocks).b
    o = Out().byte(0).int(0).byte(1).int(0, len(m)).raw(m)
    # tile set 0: sprite sets 0 (grass) and 5 (wall); tile 0 is set 0 frame 0, tile 1 set 5 frame 0
    ts = Out().byte(2).short(0, 5).short(0, 0).byte(2).byte(0, 0, 5, 0).byte(2).byte(0, 0, 1, 0).b
    o.byte(1).int(0, len(ts)).raw(ts)
    # event set 0: animation 0 draws set 6 frame 0 moved 4 px in
    ev = Out().byte(1).short(6).short(0).byte(1).byte(6, 0).byte(1).byte(1).byte(0, 0, 4, 4).b
    o.byte(1).int(0, len(ev)).raw(ev)
    sets = {0: frame_set(16, 16, (60, 150, 60), [(16, 16)]), 5: frame_set(16, 16, (120, 120, 120), [(16, 16)]),
            6: frame_set(8, 8, (250, 240, 120), [(8, 8)])}
    offsets, at = [], 0
    for i in range(7):
        offsets.append(at)
        at += len(sets.get(i, b''))
    o.int(*offsets, at)
    for i in range(7): o.raw(sets.get(i, b''))
    return o.b


def actors_bin():
    def actor(cls, ident, flags, state, layer, anim, x, y, direction, post=()):
        return [cls, ident, flags, state, layer, -1, anim, 0, x, y, *BODY, 0, direction, direction] + list(post)
    rows = [actor(0, 0, 24, 0, 0, 0, 120, 200, 1),
            actor(1, 1, 24, 1, 1, 1, 300, 120, 0),
            actor(1, 2, 24, 1, 1, 1, 200, 420, 0),
            actor(2, 3, 0, 1, 1, 2, 140, 520, 0, (60, 520)),
            actor(3, 120, 0, 0, 1, 3, 184, 136, 1),
            actor(4, 4, 0, 0, 0, -1, 40, 600, 1)]
    o = Out().byte(1).byte(len(rows))
    for r in rows: o.byte(len(r)).short(*r)
    return o.b


def midi():
    notes = b''.join(b'\x00\x90' + bytes([n]) + b'\x60\x60\x80' + bytes([n]) + b'\x00' for n in (60, 64, 67, 72))
    track = notes + b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def main():
    files = {'uiform.bin': uiform(), 'uires.bin': uires(), 'anim.bin': actors_anim(), 'map.bin': map_bin(),
             'actors.bin': actors_bin(), '0.mid': midi(), 'shuzi.png': png(55, 8, (255, 255, 255)),
             'No.png': png(120, 40, (90, 120, 180)), 'N0.png': png(120, 40, (90, 120, 180))}
    for i, rgb in ((2, (80, 60, 40)), (3, (40, 60, 90)), (6, (60, 90, 50)), (7, (90, 50, 80))):
        files['bg%d.png' % i] = png(240, 320, rgb)
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)


main()
