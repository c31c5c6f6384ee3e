-- 模块表增加禁用标识字段
alter table frame_module add isdisable int default 0;
GO
