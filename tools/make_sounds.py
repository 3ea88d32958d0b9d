"""Makes the placeholder sounds in src/main/res/raw: a short plain sine tone each
(16-bit mono 22050 Hz, distinct pitch per sound). Run from the project root."""
import math
import struct
import wave

RATE = 22050
# name: (frequency Hz, seconds)
SOUNDS = {
    "button": (880, 0.1),
    "match": (660, 0.2),
    "countdown": (523, 0.15),
    "start": (784, 0.25),
    "success": (1047, 0.3),
    "unlock": (988, 0.2),
    "celebrate": (1319, 0.3),
    "bgm": (392, 0.5),
}

for name, (freq, secs) in SOUNDS.items():
    n = int(RATE * secs)
    fade = int(RATE * 0.01)
    frames = bytearray()
    for i in range(n):
        env = min(1.0, i / fade, (n - 1 - i) / fade)
        frames += struct.pack("<h", int(0.4 * 32767 * env * math.sin(2 * math.pi * freq * i / RATE)))
    with wave.open("src/main/res/raw/%s.wav" % name, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(RATE)
        w.writeframes(bytes(frames))
