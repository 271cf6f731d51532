// Stand-in for the TuSDK editor's actions.
package org.lasque.tusdk.modules.components.edit;

public enum TuEditActionType {
    TypeCuter
}
