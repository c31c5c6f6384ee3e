-- 模块表增加模块地址字段
alter table frame_module add moduleurl varchar(2000);
GO
