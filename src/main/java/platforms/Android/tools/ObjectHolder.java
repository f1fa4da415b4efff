/*
 * A mutable box that UriQueryTask fills with the value it reads.
 */
package platforms.Android.tools;

final class ObjectHolder
{
	private Object value = null;
	
	public ObjectHolder()
	{
	}
	
	public final Object getValue()
	{
		return value;
	}
	
	public final void setValue(Object v)
	{
		value = v;
	}
}
