package unnamed;

import com.priravan.market.model.SubjectInfoNew;

/**
 * Something that belongs to a subject.
 */
public interface SubjectItem {

    SubjectInfoNew getSubjectInfo();
}
