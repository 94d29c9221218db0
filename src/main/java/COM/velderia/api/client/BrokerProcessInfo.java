package COM.velderia.api.client;

/**
Information about a process.
*/
public class BrokerProcessInfo
{

/**
The running server process' executable.
*/
public String	executable_name;


/**
The running server process' data directory.
*/
public String	data_directory;



/**
Constructor creating an object with default values.
*/
public BrokerProcessInfo()
{
}


/**
Constructor

@param new_name the running server process' executable name

@param new_directory the running server process' data directory

@see #executable_name
@see #data_directory
*/
public BrokerProcessInfo(String new_name, String new_directory)
{
	// Both values are stored as given; the no-argument constructor leaves both fields null.
	executable_name = new_name;
	data_directory = new_directory;
}


}
