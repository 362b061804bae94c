// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource, written from this mod's calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int m_188503_(int bound);

    float m_188501_();

    double m_188500_();

    static RandomSource m_216327_() {
        // Seeds from System.nanoTime only; Minecraft mixes a changing counter into the seed.
        return m_216335_(System.nanoTime());
    }

    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
                return random.nextInt(bound);
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }
        };
    }
}
