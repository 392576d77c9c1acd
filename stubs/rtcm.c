/*
 * Stand-in for the vendor's librtcm.so, the RTCM work behind libartcm_jni.so, which can't be had.
 * It checks an NMEA GGA sentence and encodes its position as one RTCM 3 frame carrying message
 * 1005 (reference station position): WGS84 ECEF X/Y/Z in 0.0001 m units, framed by 0xD3, a 10-bit
 * length and the CRC-24Q.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include "rtcm.h"

#define PAYLOAD_BYTES 19

/* Writes the low len bits of value, most significant first, at bit pos of a zeroed buffer. */
static void put_bits(unsigned char *buf, int pos, int len, long long value)
{
    for (int i = 0; i < len; i++, pos++) {
        if ((value >> (len - 1 - i)) & 1) {
            buf[pos / 8] |= 0x80 >> (pos % 8);
        }
    }
}

static unsigned crc24q(const unsigned char *buf, int len)
{
    unsigned crc = 0;
    for (int i = 0; i < len; i++) {
        crc ^= (unsigned) buf[i] << 16;
        for (int b = 0; b < 8; b++) {
            crc <<= 1;
            if (crc & 0x1000000) {
                crc ^= 0x1864CFB;
            }
        }
    }
    return crc & 0xFFFFFF;
}

/* NMEA ddmm.mmmm (or dddmm.mmmm) to degrees, negative in the south or west. */
static double degrees(const char *value, const char *hemisphere)
{
    double v = atof(value), whole = floor(v / 100);
    double deg = whole + (v - whole * 100) / 60;
    return (*hemisphere == 'S' || *hemisphere == 'W') ? -deg : deg;
}

const char *rtcm_gga_to_1005(const char *gga, unsigned char frame[RTCM_1005_FRAME])
{
    char body[128], *field[16], *p;
    const char *star = strchr(gga, '*');
    unsigned char sum = 0;
    int n = 0;

    if (gga[0] != '$' || star == NULL || star - gga > (long) sizeof body) {
        return "not an NMEA sentence";
    }
    for (p = (char *) gga + 1; p < star; p++) {
        sum ^= (unsigned char) *p;
    }
    if (strlen(star) < 3 || strtol(star + 1, NULL, 16) != sum) {
        return "checksum mismatch";
    }
    memcpy(body, gga + 1, star - gga - 1);
    body[star - gga - 1] = '\0';
    for (field[n++] = p = body; n < 16 && (p = strchr(p, ',')) != NULL; field[n++] = p) {
        *p++ = '\0';
    }
    if (n < 12 || strlen(field[0]) != 5 || strcmp(field[0] + 2, "GGA") != 0) {
        return "not a GGA sentence";
    }
    if (atoi(field[6]) < 1) {
        return "no fix";
    }
    if (!*field[2] || !*field[3] || !*field[4] || !*field[5]) {
        return "no position";
    }

    /* Ellipsoidal height is the altitude above mean sea level plus the geoid separation. */
    double a = 6378137.0, f = 1 / 298.257223563, e2 = f * (2 - f);
    double lat = degrees(field[2], field[3]) * M_PI / 180, lon = degrees(field[4], field[5]) * M_PI / 180;
    double h = atof(field[9]) + atof(field[11]);
    double radius = a / sqrt(1 - e2 * sin(lat) * sin(lat));

    memset(frame, 0, RTCM_1005_FRAME);
    put_bits(frame, 0, 8, 0xD3);
    put_bits(frame, 14, 10, PAYLOAD_BYTES);
    put_bits(frame, 24, 12, 1005);
    put_bits(frame, 54, 1, 1); /* GPS indicator; station id, ITRF year and the other flags stay 0 */
    put_bits(frame, 58, 38, llround((radius + h) * cos(lat) * cos(lon) * 1e4));
    put_bits(frame, 98, 38, llround((radius + h) * cos(lat) * sin(lon) * 1e4));
    put_bits(frame, 138, 38, llround((radius * (1 - e2) + h) * sin(lat) * 1e4));
    put_bits(frame, 24 + PAYLOAD_BYTES * 8, 24, crc24q(frame, 3 + PAYLOAD_BYTES));
    return NULL;
}
