/*
 * Fills two 101-entry tables from a pair of cubic Bézier polynomials when the class loads, and
 * provides a separate exponential ease-out function. Entry i inverts one polynomial at i/100 by
 * bisection and evaluates the other at the parameter found, so xSamples and ySamples read the
 * curve in opposite directions. easeOutCurve stretches its input by scale, applies a
 * linear-then-exponential shape and multiplies by normalizer, which the static block sets last so
 * that an input of 1 gives 1.
 */
package unnamed;

public class EaseOutCurve {
    private static final float xSamples[];
    private static final float ySamples[];
    private static float scale;
    private static float normalizer;
    private static float decayRatio;

    /**
     * At t = 1 both branches give 0.36787945, which is e^-1, so the curve is continuous there.
     * Past that point the second branch climbs toward 1 as e^(1-t) fades. With scale 8, time 0.5
     * gives t = 4 and s ≈ (1 - e^-3)·0.632 + 0.368 ≈ 0.969 before normalizing.
     */
    static float easeOutCurve(float time) {
        float t = scale * time;
        float s;
        if (t < 1.0f) {
            s = t - (1.0f - (float) Math.exp(-t));
        } else {
            s = (1.0f - (float) Math.exp(1.0f - t)) * (1.0f - 0.36787945f) + 0.36787945f;
        }
        return s * normalizer;
    }

    static {
        float timeLimitLow = 0.0f;
        decayRatio = (float) (Math.log(0.78) / Math.log(0.9));
        xSamples = new float[101];
        ySamples = new float[101];
        float parameterLimitLow = 0.0f;
        // Each bisection stops once the polynomial is within 1e-5 of the target ratio.
        final double timeSmallestUnit = 1.0e-5;
        float ratio;
        float parameterLimitHigh;
        float timeLimitHigh;
        float guessParameterValue;
        float guessTime;
        float coefParameter;
        float coefTime;
        float errorParameter;
        float errorTime;
        // The lower search bounds carry over from one sample to the next
        for (int i = 0; i < 100; ++i) {
            ratio = i / (float) 100;
            parameterLimitHigh = 1.0f;
            do {
                guessParameterValue = (parameterLimitHigh - parameterLimitLow) / 2.0f + parameterLimitLow;
                coefParameter = 3.0f * guessParameterValue * (1.0f - guessParameterValue);
                // This is a cubic Bézier from 0 to 1 with inner control values 0.175 and about
                // 0.35. It increases on [0, 1], so a guess that is too high can safely become the
                // new upper bound.
                errorParameter = ((1.0f - guessParameterValue) * 0.175f + 0.35000002f * guessParameterValue) * coefParameter
                        + guessParameterValue * guessParameterValue * guessParameterValue;
                if (Math.abs(errorParameter - ratio) < timeSmallestUnit) {
                    break;
                }
                if (errorParameter > ratio) {
                    parameterLimitHigh = guessParameterValue;
                } else {
                    parameterLimitLow = guessParameterValue;
                }
            } while (true);
            // Evaluates the other Bézier, with inner controls 0.5 and 1, at the parameter just
            // found; for i = 0 the parameter is near 0 and so is the entry.
            xSamples[i] = guessParameterValue * (guessParameterValue * guessParameterValue)
                    + coefParameter * ((1.0f - guessParameterValue) * 0.5f + guessParameterValue);
            timeLimitHigh = 1.0f;
            do {
                // The mirror search inverts the 0.5/1 polynomial, and ySamples then evaluates the
                // 0.175/0.35 one at that parameter.
                guessTime = (timeLimitHigh - timeLimitLow) / 2.0f + timeLimitLow;
                coefTime = 3.0f * guessTime * (1.0f - guessTime);
                errorTime = ((1.0f - guessTime) * 0.5f + guessTime) * coefTime + guessTime * guessTime * guessTime;
                if (Math.abs(errorTime - ratio) < timeSmallestUnit) {
                    // Found estimation for time.
                    break;
                }
                if (errorTime > ratio) {
                    timeLimitHigh = guessTime;
                } else {
                    timeLimitLow = guessTime;
                }
            } while (true);
            ySamples[i] = guessTime * (guessTime * guessTime)
                    + ((1.0f - guessTime) * 0.175f + 0.35000002f * guessTime) * coefTime;
        }
        // The loop stops at index 99, and both polynomials reach 1 at parameter 1, so the endpoint
        // is set directly.
        ySamples[100] = xSamples[100] = 1.0f;
        // Scale 8 maps inputs 0 to 1 onto t from 0 to 8, so the branch switch in easeOutCurve
        // happens at input 0.125.
        scale = 8;
        normalizer = 1.0f;
        // normalizer must be 1 before this call so that it returns the raw value; left at its
        // default of 0, the call would return 0 and the division would give infinity.
        normalizer = 1 / easeOutCurve(1);
    }
}
