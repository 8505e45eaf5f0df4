/*
 * Serializes a W3C DOM Document or Element as a JSON array shaped [tagName, {attributes}, child,
 * ...]. accept admits non-null values whose class is assignable to Document or Element. format
 * unwraps a Document to its document element and passes it to formatElement. Each child is written
 * by entering the JSON context with a path index and formatting through the context, so nested
 * elements can come back to this class. The context's depth drives pretty-print indentation at
 * every level.
 */
package net.arnx.jsonic;

import net.arnx.jsonic.io.OutputSource;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ElementNodeFormatter implements Formatter {
    /**
     * accept checks these types in order, and a match on either one is enough.
     */
    private static final Class<?>[] targets = {Document.class, Element.class};

    public ElementNodeFormatter() {}

    @Override
    public boolean accept(Object value) {
        for (Class target : targets) {
            // The null check sits inside the loop, so a null value falls through to false.
            if (value != null && target.isAssignableFrom(value.getClass())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void format(JSON.Context context, Object src, Object value, OutputSource source) throws Exception {
        if (value instanceof Document) {
            // Only the root element is written, so other top-level nodes of the Document, such as
            // comments or processing instructions, are not visited.
            formatElement(context, src, ((Document) value).getDocumentElement(), source);
            return;
        }
        formatElement(context, src, (Element) value, source);
    }

    /**
     * Writes an element as [tagName, {attributes}, child, ...].
     */
    public boolean formatElement(JSON.Context context, Object src, Object value, OutputSource source) throws Exception {
        Element element = (Element) value;
        source.append('[');
        StringFormatter.serialize(context, element.getTagName(), source);
        source.append(',');
        if (context.isPrettyPrint()) {
            source.append('\n');
            context.appendIndent(source, context.getDepth() + 1);
        }
        source.append('{');
        boolean hasAttributes = element.hasAttributes();
        // i starts at 0 and is used only as the node index of the child loop below.
        int i = 0;
        if (hasAttributes) {
            NamedNodeMap attributes = element.getAttributes();
            for (int i1 = 0; i1 < attributes.getLength(); i1++) {
                if (i1 != 0) {
                    source.append(',');
                }
                // Attributes get their own lines only when there are more than one, so a single
                // attribute stays inline, as in {"id": "a"}.
                if (context.isPrettyPrint() && attributes.getLength() > 1) {
                    source.append('\n');
                    // Each attribute line is indented with tabs to depth + 2, one level deeper
                    // than the braces, which sit at depth + 1.
                    for (int i2 = 0; i2 < context.getDepth() + 2; i2++) {
                        source.append('\t');
                    }
                }
                Node node = attributes.item(i1);
                // Only Attr items are written, as name: value pairs.
                if (node instanceof Attr) {
                    StringFormatter.serialize(context, node.getNodeName(), source);
                    source.append(':');
                    if (context.isPrettyPrint()) {
                        source.append(' ');
                    }
                    StringFormatter.serialize(context, node.getNodeValue(), source);
                }
            }
            if (context.isPrettyPrint() && attributes.getLength() > 1) {
                source.append('\n');
                context.appendIndent(source, context.getDepth() + 1);
            }
        }
        source.append('}');
        if (element.hasChildNodes()) {
            NodeList childNodes = element.getChildNodes();
            JSONHint hint = context.getHint();
            for (; i < childNodes.getLength(); i++) {
                Node node = childNodes.item(i);
                // only elements and text-like nodes are written; comments are skipped
                if (node instanceof Element || node instanceof CharacterData && !(node instanceof Comment)) {
                    source.append(',');
                    if (context.isPrettyPrint()) {
                        source.append('\n');
                        context.appendIndent(source, context.getDepth() + 1);
                    }
                    // The path key is offset by 2 because array positions 0 and 1 hold the tag
                    // name and the attribute object. i counts every child node, including skipped
                    // ones, so the key follows the node index rather than the written position.
                    context.enter(Integer.valueOf(i + 2), hint);
                    context.formatInternal(context.preformatInternal(node), source);
                    // exit pairs with the enter above, so depth returns to this element's level
                    // before the next sibling is indented.
                    context.exit();
                }
            }
        }
        // In pretty-print mode the closing bracket goes on its own line at the element's own
        // depth.
        if (context.isPrettyPrint()) {
            source.append('\n');
            context.appendIndent(source, context.getDepth());
        }
        source.append(']');
        return true;
    }

    @Override
    public boolean isStruct() {
        // Returns true because the output is always a JSON array.
        return true;
    }
}
