/* Stand-in for the vendor's librtcm.so, which can't be had: see rtcm.c. */
#ifndef RTCM_H
#define RTCM_H

#define RTCM_1005_FRAME 25

/* Checks an NMEA GGA sentence and writes an RTCM 3 message 1005 frame at its position into
 * frame. Returns NULL on success, else why the sentence was refused. */
const char *rtcm_gga_to_1005(const char *gga, unsigned char frame[RTCM_1005_FRAME]);

#endif
