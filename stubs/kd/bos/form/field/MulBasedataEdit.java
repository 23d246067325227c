// Stand-in for the host platform's multi-select base-data lookup control.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {

    public MulBasedataEdit(String key) {
        super(key);
    }
}
