/*
 * Plain holder of a name, short id, short array and overload flag, set by the constructor.
 */
package COM.velderia.api.client;

class BrokerFunctionDef
{
	public String name;
	public short id;
	public short[] argTypes;
	public boolean isOverloaded;

	BrokerFunctionDef(String name, short id, short[] argTypes, boolean isOverloaded)
	{
		this.name = name;
		this.id = id;
		this.argTypes = argTypes;
		this.isOverloaded = isOverloaded;
	}
}
