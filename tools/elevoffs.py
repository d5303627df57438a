# Builds res/raw/elevoffs, the geoid grid PeakVisibility.getGeoidSeparationElevation reads, from
# Debian's proj-data EGM96 grid (public domain): 721 rows from 90N to 90S, 1440 columns from 0E
# eastward, big-endian shorts in centimetres. The .gtx holds big-endian floats in metres, rows
# from 90S, columns from 180W, after a 40-byte header.
import struct
import sys

data = open('/usr/share/proj/egm96_15.gtx', 'rb').read()
rows, cols = struct.unpack('>2i', data[32:40])
metres = struct.unpack('>%df' % (rows * cols), data[40:40 + rows * cols * 4])
out = bytearray()
for row in range(rows):
    for col in range(cols):
        value = metres[(rows - 1 - row) * cols + (col + cols // 2) % cols]
        out += struct.pack('>h', int(round(value * 100)))
open(sys.argv[1], 'wb').write(out)
