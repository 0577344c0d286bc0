/*
 * List-backed stack of open tag handlers, whose top is the last list element. Besides push, pop
 * and peek, it can return the handler directly beneath a given one, which JadeSAXHandler uses as
 * that tag's parent.
 */
package brisaren.jade.xml.sax;

import java.util.ArrayList;

/**
 * cette classe permet d'emular une stack. Le but est de pouvoir gerer le parent sans tenir compte de la position réele
 * dans une stack.
 */
class JadeSAXTagStack {
    private ArrayList list;

    /**
     * Créez une nouvelle instance de la classe <code>JadeSAXTagStack</code>.
     */
    JadeSAXTagStack() {
	super();
	list = new ArrayList();
    }

    /**
     * Permet de récuperer le parent de l'object passé en argument
     * 
     * @param anObj
     * @return <code>JadeSAXTagHandler</code>
     */
    JadeSAXTagHandler getParent(JadeSAXTagHandler anObj) {
	if (anObj == null) {
	    return null;
	}
	int i = 0;
	JadeSAXTagHandler result = null;
	// The search goes by identity from the bottom, so if one handler instance was pushed twice,
	// the parent of its first occurrence is returned; a bottom handler, or one not on the stack,
	// gives null.
	while (i < list.size()) {
	    if (list.get(i) == anObj) {
		if (i > 0) {
		    result = (JadeSAXTagHandler) this.list.get(i - 1);
		}
		break;
	    } else {
		i++;
	    }
	}
	return result;
    }

    boolean isEmpty() {
	return this.list.isEmpty();
    }

    JadeSAXTagHandler peek() {
	int size = this.list.size();
	// On an empty stack peek and pop use index -1, and the list throws IndexOutOfBoundsException.
	return (JadeSAXTagHandler) this.list.get(size - 1);
    }

    JadeSAXTagHandler pop() {
	int size = list.size();
	return (JadeSAXTagHandler) list.remove(size - 1);
    }

    void push(JadeSAXTagHandler aTag) {
	list.add(aTag);
    }

}
