/**
 * Pool of Sprites kept in two doubly linked lists that reuse each Sprite's next and prev fields.
 * The unused list runs from head to tail and the used list from start to end. A Sprite sits in
 * only one of the two lists at a time.
 */
public final class NodeList {
    /**
     * First node of the unused list.
     */
    private Sprite head;
    
    /**
     * Last node of the unused list.
     */
    private Sprite tail;
    
    /** 
     * First node of the used list.
     */
    public Sprite start;
    
    /**
     * Next used node to hand out once the unused list is empty.
     */
    private Sprite current;
    
    /** 
     * Last node of the used list.
     */
    private Sprite end;
    
    /** 
     * Constructor.
     * @param array Nodes to link into the unused list.
     */
    public NodeList(final Sprite[] array) {
        if (array == null || array.length < 1) {
            return;
        }
        
        head = array[0];
        tail = array[array.length - 1];
        
        for (int i = 0; i < array.length; i++) {
            if (i < array.length - 1) {
                array[i].next = array[i + 1];
            } else {
                array[i].next = null;
            }

            if (i > 0) {
                array[i].prev = array[i - 1];
            } else {
                array[i].prev = null;
            }
        }
    }

    public final Sprite acquire() {
        Sprite node = null;
        
        // the list that holds the nodes is not empty
        if (head != null) {
            // this is the return value
            node = head;
            
            // update the start of the list
            if (head.next != null) {
                head.next.prev = null;
            }
            // head has to advance before node.next is cleared, because that link is the only way
            // to reach the rest of the unused list.
            head = head.next;
            node.next = null;

            // append the node to the used list
            if (end != null) {
                node.prev = end;
                end.next = node;
            }
            end = node;
            
            // update current
            if (current == null) {
                current = node;
            }
            
            // update start
            if (start == null) {
                start = node;
            }
            
            // update tail
            if (tail == node) {
                // The node just taken was the last unused one, so the unused list is now empty.
                tail = null;
            }
        } else {
            // hit the end of the unused list
            // loop over the used list
            if (current == null) {
                current = start;
            }
            
            // When no unused node is left, a used node is handed out again while still in use.
            // current walks the used list and wraps back to start after end.
            node = current;
            current = current.next;
        }
        
        return node;
    }
    
    /**
     * Returns a used Sprite node to the unused node pool.
     */
    public final void release(Sprite rem) {
        // rem must be in the used list. It is unlinked, any of current, start or end that pointed
        // at it is moved past it, and it is then appended at the unused tail.
        if (rem.prev != null) {
            rem.prev.next = rem.next;
        }

        if (rem.next != null) {
            rem.next.prev = rem.prev;
        }
        
        // if rem is the current sprite then move it
        if (current == rem) {
            current = rem.next;
        }
        
        // if rem is the start sprite then move it
        if (start == rem) {
            start = rem.next;
        }
        
        // if rem is the end of the used list, then move it back
        if (end == rem) {
            end = rem.prev;
        }
        
        rem.next = null;
        
        // set the head if null
        if (head == null) {
            // If the unused list was empty, rem becomes both head and, at the end of this method,
            // tail.
            head = rem;
            rem.prev = null;
        }
        
        // update the end of the list
        if (tail == null) {
            rem.prev = null;
        } else {
            rem.prev = tail;
            tail.next = rem;
        }
        
        tail = rem;
    }
}
