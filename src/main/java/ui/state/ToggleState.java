/*
 * Holds a toggle's mutable label and its selectable, enabled and selected flags, with plain
 * getters and setters for each.
 */
package ui.state;

public class ToggleState {
    private String label;
    /**
     * The false initializer applies only to selected; the constructor sets selectable and enabled,
     * and selected changes only through setSelected.
     */
    private boolean selectable, enabled, selected = false;

    public ToggleState(String label, boolean selectable, boolean enabled){
        this.label = label;
        this.selectable = selectable;
        this.enabled = enabled;
    }

    public String getLabel(){ return label; }
    public boolean getSelectable(){ return selectable; }
    public boolean getEnabled(){ return enabled; }
    public boolean getSelected(){ return selected; }

    public void setLabel(String label){ this.label = label; }
    public void setSelectable(boolean selectable){ this.selectable = selectable; }
    public void setEnabled(boolean enabled){ this.enabled = enabled; }
    public void setSelected(boolean selected){ this.selected = selected; }
}
