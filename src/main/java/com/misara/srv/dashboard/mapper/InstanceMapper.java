/*
 * MyBatis mapper that returns instance identifiers as a Set, so repeated values collapse into one
 * entry.
 */
package com.misara.srv.dashboard.mapper;

import java.util.Set;

import org.springframework.stereotype.Repository;

@Repository
public interface InstanceMapper {

    Set<String> getAllInstances();

}
