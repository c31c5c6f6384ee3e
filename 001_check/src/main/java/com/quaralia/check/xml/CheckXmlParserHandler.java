/*
 * Receives each element of a CheckReadXML walk; true stops the walk.
 */
package com.quaralia.check.xml;

import java.io.Serializable;

import org.w3c.dom.Node;

public interface CheckXmlParserHandler extends Serializable {

    public boolean parserElementNode(Node nodeEl);

}
