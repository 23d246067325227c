// Stand-in for the host platform's entity property description.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
