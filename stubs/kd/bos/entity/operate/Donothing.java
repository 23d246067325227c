// Stand-in for the host platform's operation that runs only plug-in code.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {

    public Donothing(String operateKey) {
        super(operateKey);
    }
}
