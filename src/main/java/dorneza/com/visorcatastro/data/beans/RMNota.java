/*
 * Realm-stored note linked to a property through its cadastral reference, with a type, a content
 * string and a timestamp.
 */
package dorneza.com.visorcatastro.data.beans;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * 3 tipos de nota: audio, imagen y texto
 */
public class RMNota extends RealmObject {
    /**
     * These are the values expected in tipo, but the field is a plain string and is not checked
     * against them.
     */
    public static final String TIPO_AUDIO = "audio";
    public static final String TIPO_IMAGEN = "imagen";
    public static final String TIPO_TEXTO = "texto";


    /**
     * id is the primary key and is not generated here, so each note needs a distinct value set
     * before it is stored.
     */
    @PrimaryKey
    private Integer id;

    /**
     * Links the note to an RMInmueble by the same reference string rather than by a Realm
     * relation.
     */
    private String refCatastral;

    private String tipo;

    /**
     * A single string field serves every tipo.
     */
    private String content;

    private Date timestamp;

    public RMNota() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRefCatastral() {
        return refCatastral;
    }

    public void setRefCatastral(String refCatastral) {
        this.refCatastral = refCatastral;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
