package renverio.data;

import java.util.Random;

/**
 * The gamma distribution with shape k and scale theta, with random draws
 * (Marsaglia and Tsang's method).
 */
public class GammaDist {

	private double k;
	private double theta;
	private Random rand;

	public GammaDist(double k, double theta) {
		this.k = k;
		this.theta = theta;
		this.rand = new Random();
	}

	/**
	 * @return the mean, k times theta
	 */
	public double getAvg() {
		return k * theta;
	}

	/**
	 * @return a random draw from the distribution
	 */
	public double nextGamma() {
		return draw(k) * theta;
	}

	private double draw(double shape) {
		// For shape below 1, a draw at shape+1 is scaled by U^(1/shape). For example, shape 0.5
		// gives draw(1.5) times U squared.
		if (shape < 1)
			return draw(shape + 1) * Math.pow(rand.nextDouble(), 1 / shape);
		double d = shape - 1.0 / 3, c = 1 / Math.sqrt(9 * d);
		while (true) {
			double x, v;
			do {
				x = rand.nextGaussian();
				v = 1 + c * x;
			} while (v <= 0);
			v = v * v * v;
			double u = rand.nextDouble();
			if (Math.log(u) < 0.5 * x * x + d - d * v + d * Math.log(v))
				return d * v;
		}
	}
}
