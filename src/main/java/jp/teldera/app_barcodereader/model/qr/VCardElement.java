package jp.teldera.app_barcodereader.model.qr;

import java.io.Serializable;

/**
 * vCard のパラメータ (例: ENCODING=QUOTED-PRINTABLE、名前だけのものは TYPE=値)
 */
public class VCardElement implements Serializable {

    private static final long serialVersionUID = 2911502963180117313L;

    public String elementName;

    public String elementData;
}
