package COM.velderia.api.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Map a set of field names to particular broker field types.
 */
public class BrokerEventFieldTypeMapper {

	private Map<String, Integer> mappings;
	
	/**
	 * Package-private, so only classes in this package create mappers.
	 */
	BrokerEventFieldTypeMapper() {
	    mappings = new HashMap<String, Integer>();
	}

	/**
	 * @param fieldName field name
	 * @param mappedType broker field type for the field
	 */
	public void addMapping(String fieldName, int mappedType) {
	    // A second mapping for the same field name replaces the first.
	    mappings.put(fieldName, mappedType);
	}
	
	/**
	 * @param field field name
	 * @return the mapped type, or null if the field has no mapping
	 */
	public Integer getFieldMapping(String field) {
	    return mappings.get(field);
	}
	
	
}
