package platforms.Android.tools;

/**
 * Screen position and size, texture region, rotation angle and mirror mode for one quad.
 */
final class Quad
{
	float x, y;
	float width, height;
	short texU, texV, texWidth, texHeight;
	float rotation = 0;
	int mirror = 0;
}
