package COM.velderia.api.client;

/**
 * Describes a sequence: its type, offsets, item count and array value.
 */

public class BrokerSeqInfo {

    // Sequence type.
    short type;
    // Offset into the source array.
    int src_offset;
    // Number of items.
    int n;
    // Offset into the destination array.
    int dest_offset;
    Object value;

    BrokerSeqInfo() {
    }

    /**
     * Offsets and item count stay 0 with this constructor.
     */
    BrokerSeqInfo( short seq_type, Object array_value ) {
        type = seq_type;
        value = array_value;
    }

    /**
     * The argument order is source offset, destination offset, then count, unlike the field order.
     */
    BrokerSeqInfo( short seq_type, int src_off, int dest_off, int num_items, Object array_value ) {
        type = seq_type;
        src_offset = src_off;
        dest_offset = dest_off;
        n = num_items;
        value = array_value;
    }

}
