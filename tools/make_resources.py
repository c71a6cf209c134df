#!/usr/bin/env python3
"""Writes the game's placeholder resources into 003_demon/src/main/resources.

/data/*.cl   tables read by GameCanvas.loadData, GameResources.loadMapData and readActorData
/data1/*.cl  flat-colour PNGs behind the 8-nibble header that GameResources.loadImageData strips
/music/*.mid silent MIDI files
Run from anywhere: python3 tools/make_resources.py
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '003_demon', 'src', 'main', 'resources')


def put(path, data):
    p = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)


def png(w, h, rgba, rows=None):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + bytes((rows or {}).get(y, rgba)) * w for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def image(name, w=1, h=1, rgb=None, rows=None):
    """Wrapped PNG: nibbles of 0x89 'P' 'N' 'G', then the PNG itself. rgb None = transparent 1x1. rows: y -> rgba."""
    put('data1/%s.cl' % name, bytes([8, 9, 5, 0, 4, 14, 4, 7]) + png(w, h, (rgb + (255,)) if rgb else (0, 0, 0, 0), rows))


def cl(tiles, frames, seqs):
    """readActorData layout: int T, T shorts; int F, F x (short L, L shorts); short A (0); int S, S x (byte N, N bytes)."""
    b = struct.pack('>i', len(tiles)) + struct.pack('>%dh' % len(tiles), *tiles)
    b += struct.pack('>i', len(frames)) + b''.join(struct.pack('>h%dh' % len(f), len(f), *f) for f in frames)
    b += struct.pack('>h', 0) + struct.pack('>i', len(seqs)) + b''.join(struct.pack('>b%db' % len(s), len(s), *s) for s in seqs)
    return b


def box(w, h, n=64, img=0):
    """n frames that each draw the w x h tile 0 of image img, anchored at bottom centre like the actors' boxes."""
    return [0, 0, w, h], [[img, 0, -(w // 2), -h]] * n


def sprite(name, w, h, seqs=None):
    t, f = box(w, h)
    put('data/%s.cl' % name, cl(t, f, seqs or [[0] * 4] * 64))


def blank(name, nf=64, ns=64, seqlen=4):
    put('data/%s.cl' % name, cl([], [[]] * nf, [[0] * seqlen] * ns))


# ---- actor sets: sizes of the drawn rectangle (= the box the records give) and sheet colours ----
ENEMY = {0: (24, 45, (220, 40, 40)), 1: (20, 41, (255, 90, 0)), 2: (40, 60, (230, 0, 160)), 3: (24, 45, (150, 0, 0)),
         4: (20, 41, (160, 90, 40)), 5: (24, 45, (255, 120, 160)), 6: (60, 70, (140, 0, 220)), 7: (50, 80, (90, 0, 140)),
         8: (40, 60, (200, 0, 60))}
SOML = [[0], [1], [2], [3], [4], [5], [6], [7, 8, 9, 10, 11, 12], [13, 14, 15]]
TRA = [[0], [1, 2], [3], [4], [6], [5], [7], [8], [9], [10, 11, 15], [12, 13], [14], [16], [17], [18], [19], [20], [21], [22],
       [23, 24], [25, 43], [26], [27], [27], [27], [28], [29], [30], [31, 32], [33], [34], [35, 38], [36], [37], [39], [40],
       [41, 42]]
TRAP = {0: (25, 67), 1: (24, 30), 3: (48, 16), 4: (48, 16), 5: (32, 32), 8: (24, 30), 9: (24, 30), 10: (40, 40),
        11: (48, 16), 12: (20, 80), 14: (15, 96), 19: (48, 16), 20: (48, 16), 21: (32, 32), 22: (48, 16), 26: (48, 16),
        27: (48, 16), 28: (64, 16), 29: (48, 16), 30: (48, 16), 31: (48, 16), 34: (32, 32), 35: (32, 32), 36: (32, 32)}
SPECIAL = {0: (50, 5), 1: (12, 12), 2: (10, 30), 3: (10, 10), 4: (24, 24), 5: (13, 5)}
ENA = [[0, 17], [1], [2, 3, 8], [4], [5, 6], [7, 9, 12], [10, 11], [13], [14], [15, 16]]


def palette(i):
    return ((70 + 53 * i) % 200 + 40, (150 + 97 * i) % 200 + 40, (30 + 71 * i) % 200 + 40)


def actor_sets():
    for k, (w, h, c) in ENEMY.items():
        seqs = [[0] * 4] * 64
        if k == 1:      # kind 1 attacks in state 2: sequence 2 carries the hit flag (bit 0) on every frame
            seqs = seqs[:2] + [[1] * 4] + seqs[3:]
        sprite('enemy%d' % k, w, h, seqs)
        for j, v in enumerate(SOML[k]):
            image('enemy%d' % v, w, h, c) if j == 0 else image('enemy%d' % v)
    sheets = {}
    for k, ids in enumerate(TRA):
        w, h = TRAP.get(k, (16, 16))
        sprite('trap%d' % k, w, h)
        sw, sh = sheets.get(ids[0], (0, 0))
        sheets[ids[0]] = (max(sw, w), max(sh, h))
        for v in ids[1:]:
            sheets.setdefault(v, None)
    for v, s in sheets.items():
        image('trap%d' % v, s[0], s[1], palette(v)) if s else image('trap%d' % v)
    for k, (w, h) in SPECIAL.items():
        sprite('bullet%d' % k, w, h)
        image('bullet%d' % k, w, h, (255, 255, 160 - 20 * k))
    for k in range(7):  # effect sets of the Bullet kinds; only kind 2 (souls and map pickups) is drawn
        if k == 2:
            sprite('effect2', 8, 8)
        else:
            blank('effect%d' % k)
    t, f = box(230, 44, 4)                                       # dialog bubble / story panel, frames 0..3
    put('data/effect7.cl', cl(t, f, [[0]]))
    blank('effect8', 2, 1, 1)                                    # lightning frames 0..1, blank
    # level map: 22 node, 23 current level, 24 arrows, 25 transformation glow; rows 0..2 of equal length
    put('data/effect9.cl', cl([0, 0, 8, 8, 0, 0, 12, 12, 0, 0, 10, 10, 0, 0, 40, 40],
                              [[]] * 22 + [[0, 0, -4, -12], [0, 8, -6, -14], [0, 16, -5, -10], [0, 24, -20, -20]],
                              [[0] * 8, [50] * 8, [50] * 8]))
    sizes = {2: (8, 8, (255, 215, 0)), 13: (230, 44, (20, 30, 90)), 15: (40, 40, (240, 240, 240))}
    for row in ENA:
        for v in row:
            if v in sizes:
                image('effect%d' % v, *sizes[v])
            elif v != 7:
                image('effect%d' % v)
    image('effect7', 1, 1)                                       # image of riseUI.cl part 1 and of effect set 5; never drawn


def hero():
    # role1.cl normal form 15x50, role.cl power form 19x56; a 36 px blade; crouch 33 high
    for name, w, h in (('role1', 15, 50), ('role', 19, 56)):
        tiles = [0, 0, w, h, 0, 0, w, 33, 0, 0, 36, 8]
        stand, crouch, blade = [0, 0, -(w // 2), -h], [0, 8, -(w // 2), -33], [0, 16]
        frames = [stand, crouch, stand + blade + [8, -35], crouch + blade + [8, -20]]
        seqs = [[0] * 4 for _ in range(25)]
        for s in (10, 11, 14):
            seqs[s] = [2] * 4
        seqs[12], seqs[15], seqs[20] = [6, 7, 7, 6], [4, 5, 5, 4], [4, 5, 5, 4]
        seqs[21] = [4] * 4
        put('data/%s.cl' % name, cl(tiles, frames, seqs))
    image('role0', 36, 56, (0, 200, 255))
    for i in range(1, 7):
        image('role%d' % i)
    fills = dict([(y, (40, 90, 230, 255)) for y in range(42, 46)] + [(y, (220, 40, 40, 255)) for y in range(46, 50)])
    image('role7', 116, 50, (30, 110, 60), fills)                # HUD plates, clip-drawn up to (116, 50); MP and HP fills
    image('role', 36, 56, (120, 230, 255))                       # transformation image, scaled down 2 px x 9
    image('boss1', 31, 31, (140, 0, 220))                        # scaled down 3 px x 10
    image('roleHead', 105, 32, (230, 190, 150))                  # three 35x32 portraits


def screens():
    put('data/logo.cl', cl([0, 0, 100, 40], [[1, 0, -50, -180]], [[0]]))
    put('data/mainMenu.cl', cl([], [[]] * 7, []))
    put('data/riseUI.cl', cl([], [[]], [[0]]))
    put('data/adorn.cl', cl([], [[]], [[0, 0, 0]] * 14))
    for i in range(13):
        put('data/wall%d.cl' % i, cl([], [[]], []))
    put('data1/3Guu.png', png(120, 60, (40, 160, 40, 255)))          # the splash is a plain PNG
    for n, w, h, c in (('button', 32, 13, (200, 200, 200)), ('logo', 100, 40, (200, 30, 30)), ('menuBack', 240, 320, (20, 20, 60)),
                       ('alpha', 16, 16, (0, 0, 0)), ('cursor', 8, 8, (255, 220, 0)), ('riseUI', 238, 64, (70, 90, 120)),
                       ('loading', 56, 15, (255, 140, 0)), ('aboutHelp', 146, 25, (0, 150, 150)), ('warn', 80, 120, (110, 20, 20)),
                       ('dpimage', 63, 13, (40, 80, 255)), ('soulBlock', 26, 17, (255, 215, 0)), ('injureNum', 72, 24, (255, 255, 255)),
                       ('map0', 16, 16, (110, 130, 90)), ('map1', 16, 16, (90, 110, 140)), ('map2', 16, 16, (130, 100, 70)),
                       ('backy0', 240, 320, (30, 60, 110)), ('backy1', 240, 320, (70, 40, 90))):   # sky: regions 0-23, 24 on
        image(n, w, h, c)
    for n in ('soff', 'mainMenuUI', 'cursor1', 'font', 'bossBlood', 'back0', 'back1', 'back2', 'back3', 'back4'):
        image(n)
    mid = b'MThd' + struct.pack('>ihhh', 6, 0, 1, 96) + b'MTrk' + struct.pack('>i', 4) + b'\x00\xff\x2f\x00'
    for i in range(5):
        put('music/back%d.mid' % i, mid)


# ---- regions ----
def rec(kind, state, x, y, w, h, sx=0, sy=0, hp=0, facing=0, *p):
    return [kind, state, x, y, w, h, sx, sy, hp, facing] + list(p + (-1,) * (6 - len(p)))


LOOT = (3, 3, 1, 1, 0, 0)             # spawnParticles pairs (variant, count): 3 yellow souls, 1 red soul
BOSS_LOOT = (3, 10, 1, 2, 2, 2)


def regions():
    R = []
    for r in range(46):
        R.append(dict(w=15, h=20, floor=[(15, 20, 0, 15)], mon=[], item=[], pick=[],
                      exits=[[0, 40, 244, r - 1, 1], [4, 200, 244, r + 1, 0]]))
    R[0]['exits'][0] = [3, 40, 244, 0, 0]                        # fresh spawn only: type 3 never fires on the floor
    R[0]['item'] = [rec(7, 14, 200, 150, 50, 80, 3, 3, 300, 1),  # items[len-1]: demon figure (speaker 2)
                    rec(8, 0, 100, 244, 40, 60, 2, 0, 300, 0),   # items[len-2]: speaker 1, jumps on the two below
                    rec(1, 12, 150, 244, 20, 41, 2, 0, 30, 1, *LOOT),
                    rec(1, 12, 190, 244, 20, 41, 2, 0, 30, 1, *LOOT)]
    R[1].update(w=30, floor=[(15, 20, 0, 30)])
    R[1]['exits'][1] = [4, 440, 244, 2, 0]
    R[1]['item'] = [rec(1, 0, 250, 244, 20, 41, 2, 0, 30, 1, *LOOT)]
    R[1]['mon'] = [rec(1, 0, 120, 244, 24, 30, 0, 0, 5, 0, 3, 5, 1, 1, 2, 1),   # jar: yellow, red and blue souls
                   rec(0, 0, 200, 140, 25, 67, 0, 8, 10, 1),                     # falling spike, rearms
                   rec(3, 0, 300, 180, 48, 16, 2, 0, 0, 0),                      # moving platform
                   rec(17, 0, 400, 244, 16, 16),                                 # switch
                   rec(12, 0, 430, 244, 20, 80)]                                 # door it opens
    R[1]['pick'] = [[3, 160, 200]]
    R[2]['mon'] = [rec(10, 0, 150, 244, 40, 40, 8, 8, 0, 0, 0)]   # altar of the max-HP orbs (argA 0)
    R[2]['exits'].append([2, 100, 200, 3, 1])                    # up-exit: open once the spell is learned
    R[3]['exits'][1][2] = 144                                    # arrivals through exit 1 land 100 px lower
    R[8].update(h=40, floor=[(35, 40, 0, 15)], exits=[[0, 40, 564, 7, 1], [4, 200, 564, 9, 0]])
    R[8]['item'] = [rec(6, 0, 90, 330, 60, 70, 2, 0, 1500, 0, *BOSS_LOOT)]   # full hp = thresholds[1]
    R[15]['exits'][1][4] = 1
    R[16].update(floor=[(15, 20, 0, 15), (11, 12, 5, 9), (7, 8, 0, 4)],
                 exits=[[0, 40, 116, 17, 0], [1, 200, 244, 15, 1]])   # exit 0: the paywall, on the ledge
    R[17]['exits'][0][4] = 0
    R[36]['exits'][0] = [3, 40, 244, 36, 0]                      # no way back into 35: its cutscene walks the hero right
    R[35].update(w=1380, exits=[[0, 40, 244, 34, 1], [4, 22000, 244, 36, 0]], floor=[(15, 20, 0, 1380)])
    R[35]['mon'] = [rec(28, 0, 736, 244, 64, 16)]                # the ride; checkpoints put it under the hero
    R[35]['item'] = [rec(8, 0, 600, 244, 40, 60, 2, 0, 300, 1, *BOSS_LOOT),   # items[len-1]
                     rec(7, 14, 1200, 150, 50, 80, 3, 3, 300, 1)]             # items[len-2]
    R[37].update(h=400, floor=[(392, 400, 0, 15), (315, 316, 6, 9), (204, 205, 6, 9), (12, 13, 0, 8)],
                 exits=[[0, 30, 6276, 36, 1], [0, 30, 196, 38, 0]])
    R[37]['mon'] = [rec(30, 0, 184, 6276, 48, 16)]               # hover the hero rides up
    R[44].update(w=40, floor=[(15, 20, 0, 40)], exits=[[1, 600, 244, 43, 1], [0, 40, 244, 45, 0]])
    R[44]['mon'] = [rec(3, 1, 560, 244, 48, 16)]                 # raft: landing on it starts the drift (autoScroll)
    R[45].update(floor=[(15, 20, 0, 15), (0, 15, 13, 15)], exits=[[1, 200, 244, 44, 1]])   # the wall parks the spell
    R[45]['item'] = [rec(7, 14, 60, 200, 50, 80, 3, 3, 300, 0, *BOSS_LOOT)]
    return R


def game_cl(R):
    def flat(l):
        return struct.pack('>h%dh' % len(l), len(l), *l)

    def rows(lists):
        return struct.pack('>h', len(lists)) + b''.join(flat(l) for l in lists)
    b = rows([sum(r['mon'], []) for r in R]) + rows([sum(r['item'], []) for r in R])
    b += rows([sum(r['pick'], []) for r in R]) + rows([sum(r['exits'], []) for r in R])
    slopes = [[] for _ in range(46)]                             # stageParams: per region, 5 shorts a slope
    slopes[5] = [0, 6, 15, 10, 11]                               # region 5: a slope up from (96, 244) to (160, 180)
    b += rows([[]] * 46) + rows(slopes)                          # decorData, stageParams
    b += flat(sum([[r['w'], r['h']] for r in R], [])) + flat([0] * 26)
    seq = [[20, 20, 20, 20], [12], [15]]                          # combo, crouch and air attack sequences of role*.cl
    b += struct.pack('>b', len(seq)) + b''.join(struct.pack('>b%db' % len(s), len(s), *s) for s in seq)
    boxes = [2, 0, -45, 40, 30, 3, 0, -28, 40, 20]               # hero hit boxes (frame, dx, dy, w, h)
    b += flat(boxes) + flat(boxes)
    extra = [[] for _ in range(46)]                              # stageParamsExtra: per enemy kind, hit boxes
    extra[1] = [0, -40, -40, 40, 30]                             # enemy kind 1 hit box, ahead of it
    b += rows(extra) + b'\0'
    put('data/game.cl', b)
    for i, r in enumerate(R):
        cells = [0] * (r['w'] * r['h'])
        for y0, y1, x0, x1 in r['floor']:
            for y in range(y0, y1):
                for x in range(x0, x1):
                    cells[y * r['w'] + x] = 0x1001
        put('data/map%d.cl' % i, flat(cells))


if __name__ == '__main__':
    actor_sets()
    hero()
    screens()
    game_cl(regions())
