/*
 * Part of the stand-in for the fingerprint sensor: draws a finger to put on it, as an 8-bit binary
 * PGM on standard output. Usage: finger TURN [NOISE [SEED]]. TURN 0 draws wavy ridges across the
 * finger, TURN 1 the same ridges turned by 90 degrees; NOISE adds that much random noise to each
 * pixel.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>

#define WIDTH 256
#define HEIGHT 288

int main(int argc, char **argv)
{
    int turn = argc > 1 ? atoi(argv[1]) : 0, noise = argc > 2 ? atoi(argv[2]) : 0;
    srand(argc > 3 ? atoi(argv[3]) : 1);
    printf("P5\n%d %d\n255\n", WIDTH, HEIGHT);
    for (int y = 0; y < HEIGHT; y++) {
        for (int x = 0; x < WIDTH; x++) {
            double dx = (x - WIDTH / 2.0) / (WIDTH * 0.42), dy = (y - HEIGHT / 2.0) / (HEIGHT * 0.45);
            double across = turn ? x : y, along = turn ? y : x;
            double value = 255;
            if (dx * dx + dy * dy <= 1) {
                value = 128 + 100 * cos(2 * M_PI * (across + 12 * sin(2 * M_PI * along / 120)) / 9);
            }
            if (noise > 0) value += rand() % (2 * noise + 1) - noise;
            putchar(value < 0 ? 0 : value > 255 ? 255 : (int) value);
        }
    }
    return 0;
}
