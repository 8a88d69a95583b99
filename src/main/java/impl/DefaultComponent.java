/*
 * An empty Component with no state or behavior of its own.
 */
package impl;

import base.Component;

public class DefaultComponent implements Component {
}
