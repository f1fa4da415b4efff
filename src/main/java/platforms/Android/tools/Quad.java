package platforms.Android.tools;

/**
 * Screen bounds, four vertex indices, depth and flags for one quad.
 */
final class Quad
{
	float minX, minY;
	float maxX, maxY;
	short index0, index1, index2, index3;
	float depth = 0;
	int flags = 0;
}
