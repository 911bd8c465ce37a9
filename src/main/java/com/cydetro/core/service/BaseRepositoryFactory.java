package com.cydetro.core.service;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.mockito.Mockito;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.RepositoryMetadata;

/**
 * Spring 仓库自定义实现工厂类。
 *
 */
public class BaseRepositoryFactory extends JpaRepositoryFactory {

    public BaseRepositoryFactory(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    protected SimpleJpaRepository<?, ?> getTargetRepository(RepositoryInformation information, EntityManager em) {
        // The entity information is a Mockito mock that answers only getJavaType; any other call
        // on it returns Mockito's defaults.
        JpaEntityInformation<Object, Serializable> entityMetadata = Mockito.mock(JpaEntityInformation.class);
        Mockito.when(entityMetadata.getJavaType()).thenReturn((Class) information.getDomainType());
        return new BaseServiceRepository<Object, Serializable>(entityMetadata, em);
    }

    @Override
    protected Class<?> getRepositoryBaseClass(RepositoryMetadata metadata) {
        // Every repository this factory builds uses BaseServiceRepository as its implementation.
        return BaseServiceRepository.class;
    }

}
